package com.welvedex.mineschem;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

public class MineSchemMod implements ClientModInitializer {

    private static final int SCHEMATICS_PER_PAGE = 5;

    @Override
    public void onInitializeClient() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(literal("ms")
                .executes(ctx -> {
                    showPageAsync(1, ""); 
                    return 1;
                })
                .then(argument("page", IntegerArgumentType.integer(1))
                    .executes(ctx -> {
                        int page = IntegerArgumentType.getInteger(ctx, "page");
                        showPageAsync(page, ""); 
                        return 1;
                    })
                )
                .then(literal("search")
                    .then(argument("query", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            String query = StringArgumentType.getString(ctx, "query");
                            showPageAsync(1, query);
                            return 1;
                        })
                    )
                )
                .then(literal("download")
                    .then(argument("id", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            int id = IntegerArgumentType.getInteger(ctx, "id");
                            downloadSchematic(id, false);
                            return 1;
                        })
                    )
                )
            );
        });
    }

    private void showPageAsync(int page, String query) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        client.field_1724.method_7353(class_2561.method_43470("⏳ Ищем схемы...").method_27692(class_124.field_1054), false);

        CompletableFuture.runAsync(() -> {
            List<Schematic> schematics = SchematicAPI.getSchematics(query);
            client.execute(() -> showPage(page, schematics, query));
        });
    }

    private void showPage(int page, List<Schematic> schematics, String query) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        if (schematics.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43470("❌ Ничего не найдено!").method_27692(class_124.field_1061), false);
            return;
        }

        int totalPages = (int) Math.ceil((double) schematics.size() / SCHEMATICS_PER_PAGE);
        if (page > totalPages) page = totalPages;

        int start = (page - 1) * SCHEMATICS_PER_PAGE;
        int end = Math.min(start + SCHEMATICS_PER_PAGE, schematics.size());

        String title = query.isEmpty() ? "Каталог" : "Поиск: " + query;
        client.field_1724.method_7353(class_2561.method_43470("=== " + title + " | " + page + "/" + totalPages + " ===").method_27692(class_124.field_1065), false);

        for (int i = start; i < end; i++) {
            Schematic s = schematics.get(i);

            String shortTitle = s.title.length() > 25 ? s.title.substring(0, 25) + "..." : s.title;
            
            class_2561 idText = class_2561.method_43470("[" + s.id1 + "] ").method_27692(class_124.field_1054);
            class_2561 titleText = class_2561.method_43470(shortTitle).method_27692(class_124.field_1068);

            String ext = "";
            if (s.schem != null && s.schem.contains(".")) {
                ext = s.schem.substring(s.schem.lastIndexOf("."));
            }
            class_2561 formatText = class_2561.method_43470(" (" + ext + ")").method_27692(class_124.field_1080);

            class_2561 dlBtn = class_2561.method_43470(" [Скачать] ").method_27694(style -> style
                    .method_10977(class_124.field_1060)
                    .method_10958(new class_2558.class_10609("/ms download " + s.id1))
            );

            client.field_1724.method_7353(class_2561.method_43470("").method_10852(idText).method_10852(titleText).method_10852(formatText).method_10852(dlBtn), false);
        }

        if (query.isEmpty()) {
            int prevPage = page - 1;
            int nextPage = page + 1;
            class_2561 navigation = null;

            if (page > 1 && page < totalPages) {
                class_2561 prevBtn = class_2561.method_43470("[Назад] ").method_27694(style -> style
                        .method_10977(class_124.field_1054)
                        .method_10958(new class_2558.class_10609("/ms " + prevPage)));
                class_2561 nextBtn = class_2561.method_43470("[Вперёд]").method_27694(style -> style
                        .method_10977(class_124.field_1054)
                        .method_10958(new class_2558.class_10609("/ms " + nextPage)));
                navigation = class_2561.method_43470("").method_10852(prevBtn).method_10852(nextBtn);
            } else if (page > 1) {
                navigation = class_2561.method_43470("[Назад] ").method_27694(style -> style
                        .method_10977(class_124.field_1054)
                        .method_10958(new class_2558.class_10609("/ms " + prevPage)));
            } else if (page < totalPages) {
                navigation = class_2561.method_43470("[Вперёд]").method_27694(style -> style
                        .method_10977(class_124.field_1054)
                        .method_10958(new class_2558.class_10609("/ms " + nextPage)));
            }
            if (navigation != null) {
                client.field_1724.method_7353(navigation, false);
            }
        }
    }

    public static void downloadSchematic(int id, boolean silent) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        
        if (!silent) {
            client.field_1724.method_7353(class_2561.method_43470("⏳ Начинаю загрузку схемы...").method_27692(class_124.field_1054), false);
        }

        CompletableFuture.runAsync(() -> {
            try {
                List<Schematic> schematics = SchematicAPI.getSchematics("");
                Schematic target = schematics.stream().filter(s -> s.id1 == id).findFirst().orElse(null);

                if (target == null) {
                    client.execute(() -> client.field_1724.method_7353(class_2561.method_43470("❌ Схема не найдена!").method_27692(class_124.field_1061), false));
                    return;
                }

                String url = MineSchemAuthMod.SERVER_URL + "/api/download?file=" + URLEncoder.encode(target.schem, StandardCharsets.UTF_8);
                
                File gameDir = client.field_1697;
                String folderPath = "";
                String targetType = "";
                
                // Папка назначения выбирается по расширению файла
                String fileNameLower = target.schem.toLowerCase();
                if (fileNameLower.endsWith(".bp")) {
                    folderPath = new File(gameDir, "config/axiom/blueprints/mineschem/").getAbsolutePath();
                    targetType = "Axiom";
                } else if (fileNameLower.endsWith(".schem") || fileNameLower.endsWith(".schematic")) {
                    folderPath = new File(gameDir, "config/worldedit/schematics/").getAbsolutePath();
                    targetType = "WorldEdit";
                } else {
                    folderPath = new File(gameDir, "config/mineschem/other/").getAbsolutePath();
                    targetType = "MineSchem";
                }

                File folder = new File(folderPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // Только имя файла, без путей из ответа сервера
                File file = new File(folder, new File(target.schem).getName());

                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);

                String token = MineSchemModAuthHolder.getToken();
                if (token != null && !token.isEmpty()) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }

                try (InputStream in = connection.getInputStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                }

                String finalTargetType = targetType;
                if (!silent) {
                    client.execute(() -> client.field_1724.method_7353(class_2561.method_43470("✅ Схема сохранена в папку " + finalTargetType + "!").method_27692(class_124.field_1060), false));
                }

            } catch (Exception e) {
                client.execute(() -> client.field_1724.method_7353(class_2561.method_43470("❌ Ошибка при скачивании: " + e.getMessage()).method_27692(class_124.field_1061), false));
            }
        });
    }
}
