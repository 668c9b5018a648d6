package com.obrelin.autochessmini;

public final class R {
  private R() {}

  public static final class drawable {
    public static int deemo_icon=0x7f0700e0;

    private drawable() {}
  }

  public static final class id {
    public static int iv1=0x7f080221;
    public static int vv1=0x7f080415;

    private id() {}
  }

  public static final class layout {
    public static int ilong_dialog_splash=0x7f0b00c2;

    private layout() {}
  }

  public static final class raw {
    public static int longyuanen=0x7f0f0003;

    private raw() {}
  }

  public static final class string {
    public static int adjust_app_token=0x7f100021;
    public static int app_name=0x7f1000a3;
    public static int appsFlyer_dev_key=0x7f1000a5;
    public static int default_web_client_id=0x7f1000d9;
    public static int facebook_app_id=0x7f10014b;
    public static int facebook_client_token=0x7f10014c;
    public static int fb_login_protocol_scheme=0x7f100150;
    public static int game_view_content_description=0x7f100155;
    public static int gcm_defaultSenderId=0x7f100156;
    public static int google_api_key=0x7f100157;
    public static int google_app_id=0x7f100158;
    public static int google_client_id=0x7f100159;
    public static int google_cloud_project_number=0x7f10015a;
    public static int google_crash_reporting_api_key=0x7f10015b;
    public static int google_storage_bucket=0x7f10015c;
    public static int project_id=0x7f100202;

    private string() {}
  }

  public static final class style {
    public static int AppBaseTheme=0x7f110008;
    public static int AppTheme=0x7f110009;
    public static int ilong_dialog_fullscreen=0x7f110313;

    private style() {}
  }
}
