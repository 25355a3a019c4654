package com.welvedex.mineschem;

public class Schematic {
    public int id1;
    public String id_user;
    public String title;
    public String comm;
    public String schem;
    public String ver;
}
