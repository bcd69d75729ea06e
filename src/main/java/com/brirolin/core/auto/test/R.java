package com.brirolin.core.auto.test;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static int close_button = 0x7f09009d;

    public static int console_container = 0x7f0900ac;

    public static int console_text = 0x7f0900b5;

    public static int copy_button = 0x7f0900bb;

    public static int device_id_text = 0x7f0900e3;

    public static int header_container = 0x7f090128;

    public static int retest_button = 0x7f090231;

    public static int status_bar_padding = 0x7f0902ac;

    public static int status_text = 0x7f0902ad;

    public static int system_info_text = 0x7f0902bc;

    public static int test1_container = 0x7f0902cd;

    public static int test1_details = 0x7f0902ce;

    public static int test1_icon = 0x7f0902cf;

    public static int test1_status = 0x7f0902d0;

    public static int test2_container = 0x7f0902d1;

    public static int test2_details = 0x7f0902d2;

    public static int test2_icon = 0x7f0902d3;

    public static int test2_status = 0x7f0902d4;

    public static int test3_container = 0x7f0902d5;

    public static int test3_details = 0x7f0902d6;

    public static int test3_icon = 0x7f0902d7;

    public static int test3_status = 0x7f0902d8;

    public static int test4_container = 0x7f0902d9;

    public static int test4_details = 0x7f0902da;

    public static int test4_icon = 0x7f0902db;

    public static int test4_status = 0x7f0902dc;

    public static int title_text = 0x7f090300;

    public static int video_container = 0x7f09032e;

    public static int video_player_container = 0x7f090330;
  }

  public static final class layout {
    private layout() {}

    public static int activity_auto_test = 0x7f0c001e;

    public static int activity_push_test = 0x7f0c0055;
  }
}
