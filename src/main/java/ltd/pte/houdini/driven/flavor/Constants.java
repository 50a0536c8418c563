/*
 * Holds the settings for this build flavor: the API root host, fixed user and listing ids, Pusher
 * connection settings and the app download address. It extends ConstantsCommon so callers reach
 * shared and flavor values through one class.
 */
package ltd.pte.houdini.driven.flavor;

import ltd.pte.houdini.driven.misc.ConstantsCommon;

/**
 * Constants for this build flavor
 */
public class Constants extends ConstantsCommon {

  public static final String ROOT_HOST = "https://api.example";
  public static final int WHEELY_USER_ID = 365721744;
  public static final int WHEELY_LISTING_ID = 592547513;
  public static final int SGCM_ENGINE_USER_ID = 790520556;

  public static final String PUSHER_KEY = "YOUR_PUSHER_KEY";
  public static final Integer PUSHER_APP_ID = 0;
  public static final String PUSHER_SECRET = "YOUR_PUSHER_SECRET";
  /**
   * The Pusher cluster picks the regional endpoint the client connects to.
   */
  public static final String PUSHER_CLUSTER = "ap1";

  public static final String APP_DOWNLOAD_LINK = "http://download.example/app";
}
