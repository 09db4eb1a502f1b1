package com.quaranix.android.activity;

public final class R
{
  private R()
  {
  }

  public static final class anim
  {
    public static final int reverse_anim = 2130771979;
    public static final int rotating = 2130771980;
    public static final int slide_in_bottom = 2130771981;
    public static final int slide_out_bottom = 2130771982;

    private anim()
    {
    }
  }

  public static final class attr
  {
    public static final int border_inside_color = 2130837505;
    public static final int border_outside_color = 2130837506;
    public static final int border_thickness = 2130837507;
    public static final int dividerColor = 2130837508;
    public static final int gravity = 2130837512;
    public static final int textColorCenter = 2130837514;
    public static final int textColorOut = 2130837515;
    public static final int textSize = 2130837516;

    private attr()
    {
    }
  }

  public static final class bool
  {
    public static final int pickerview_customTextSize = 2130903040;

    private bool()
    {
    }
  }

  public static final class color
  {
    public static final int bgColor_overlay = 2130968577;
    public static final int black = 2130968581;
    public static final int color_01 = 2130968583;
    public static final int gray = 2130968587;
    public static final int light_blue = 2130968589;
    public static final int pickerview_bg_topbar = 2130968592;
    public static final int pickerview_timebtn_nor = 2130968593;
    public static final int pickerview_timebtn_pre = 2130968594;
    public static final int pickerview_topbar_title = 2130968595;
    public static final int pickerview_wheelview_textcolor_center = 2130968596;
    public static final int pickerview_wheelview_textcolor_divider = 2130968597;
    public static final int pickerview_wheelview_textcolor_out = 2130968598;
    public static final int white = 2130968604;

    private color()
    {
    }
  }

  public static final class dimen
  {
    public static final int activity_horizontal_margin = 2131034112;
    public static final int activity_vertical_margin = 2131034113;
    public static final int pickerview_textsize = 2131034122;
    public static final int pickerview_topbar_btn_textsize = 2131034123;
    public static final int pickerview_topbar_height = 2131034124;
    public static final int pickerview_topbar_paddingleft = 2131034125;
    public static final int pickerview_topbar_paddingright = 2131034126;
    public static final int pickerview_topbar_title_textsize = 2131034127;
    public static final int view_padding = 2131034128;
    public static final int view_small_padding = 2131034129;

    private dimen()
    {
    }
  }

  public static final class drawable
  {
    public static final int animdraw = 2131099653;
    public static final int back = 2131099654;
    public static final int border_radius_normal = 2131099683;
    public static final int cityhot_edittext_bg = 2131099697;
    public static final int default_head = 2131099704;
    public static final int default_list_item = 2131099705;
    public static final int delete = 2131099707;
    public static final int dot_focused = 2131099718;
    public static final int dot_normal = 2131099719;
    public static final int face = 2131099727;
    public static final int ic_launcher = 2131099736;
    public static final int icon = 2131099737;
    public static final int item_selector = 2131099768;
    public static final int jia = 2131099769;
    public static final int jjj = 2131099781;
    public static final int load_failed = 2131099795;
    public static final int load_succeed = 2131099796;
    public static final int loading = 2131099797;
    public static final int loading_bg = 2131099798;
    public static final int no_photo = 2131099829;
    public static final int pull_icon_big = 2131099843;
    public static final int pullup_icon_big = 2131099844;
    public static final int refresh_failed = 2131099850;
    public static final int refresh_succeed = 2131099851;
    public static final int refreshing = 2131099852;
    public static final int selector_pickerview_btn = 2131099861;
    public static final int smile = 2131099883;
    public static final int sure = 2131099891;
    public static final int text_selector = 2131099893;
    public static final int title_bar_background = 2131099895;
    public static final int update = 2131099897;
    public static final int wb_btn_off_normal = 2131099902;
    public static final int wb_city_search_bg = 2131099903;
    public static final int wb_search_icon = 2131099904;
    public static final int wheel_bg = 2131099906;
    public static final int wheel_val = 2131099907;

    private drawable()
    {
    }
  }

  public static final class id
  {
    public static final int HorizontalSlideRelative = 2131165184;
    public static final int MyLetterListView01 = 2131165185;
    public static final int alpha = 2131165188;
    public static final int btnCancel = 2131165195;
    public static final int btnSubmit = 2131165196;
    public static final int center = 2131165206;
    public static final int city = 2131165207;
    public static final int content_container = 2131165210;
    public static final int day = 2131165213;
    public static final int head_view = 2131165257;
    public static final int horizontalslide_viewpager = 2131165258;
    public static final int hour = 2131165259;
    public static final int left = 2131165321;
    public static final int list_view = 2131165323;
    public static final int ll_item = 2131165331;
    public static final int lng_city = 2131165336;
    public static final int loading_icon = 2131165337;
    public static final int loadmore_view = 2131165338;
    public static final int loadstate_iv = 2131165339;
    public static final int loadstate_tv = 2131165340;
    public static final int locate = 2131165341;
    public static final int locateHint = 2131165342;
    public static final int mAlertDialogButton = 2131165405;
    public static final int mAlertDialogLinearLayout = 2131165406;
    public static final int mAlertDialogRelativeLayout = 2131165407;
    public static final int mAlterDialogCancelTextView = 2131165408;
    public static final int mAlterDialogMessageTextView = 2131165409;
    public static final int mAlterDialogSureTextView = 2131165410;
    public static final int mAlterDialogTitleTextView = 2131165411;
    public static final int mCustomNavTitleTextView = 2131165413;
    public static final int mCustomSpace = 2131165414;
    public static final int mCustonLeftImageView = 2131165415;
    public static final int mErrorMsgTextView = 2131165416;
    public static final int mLinearLayout = 2131165417;
    public static final int mPromptMessageFaceImageView = 2131165422;
    public static final int mPromptMessageImageView = 2131165423;
    public static final int mPromptMessageLoadingRelativeLayout = 2131165424;
    public static final int mPromptMessageProgressBar = 2131165425;
    public static final int mPromptMessageRelativeLayout = 2131165426;
    public static final int mPromptMessageTextView = 2131165427;
    public static final int mPromptRelativeLayout = 2131165428;
    public static final int mRightImageView = 2131165431;
    public static final int mRightTextView = 2131165432;
    public static final int mTitleTextView = 2131165434;
    public static final int min = 2131165438;
    public static final int month = 2131165439;
    public static final int name = 2131165440;
    public static final int options1 = 2131165445;
    public static final int options2 = 2131165446;
    public static final int options3 = 2131165447;
    public static final int optionspicker = 2131165448;
    public static final int outmost_container = 2131165449;
    public static final int pbLocate = 2131165458;
    public static final int pull_icon = 2131165479;
    public static final int pullup_icon = 2131165480;
    public static final int recentHint = 2131165491;
    public static final int recent_city = 2131165492;
    public static final int refreshing_icon = 2131165493;
    public static final int right = 2131165497;
    public static final int search_result = 2131165527;
    public static final int sh = 2131165528;
    public static final int state_iv = 2131165531;
    public static final int state_tv = 2131165532;
    public static final int timepicker = 2131165538;
    public static final int title = 2131165539;
    public static final int tvTitle = 2131165552;
    public static final int tv_noresult = 2131165666;
    public static final int update_progress = 2131165732;
    public static final int year = 2131165744;
    public static final int mIdTextView = 2131165745;
    public static final int mNameTextView = 2131165746;
    public static final int mTextView = 2131165747;
    public static final int mImageView = 2131165748;
    public static final int mClassImageView = 2131165749;

    private id()
    {
    }
  }

  public static final class integer
  {
    public static final int animation_default_duration = 2131230720;

    private integer()
    {
    }
  }

  public static final class layout
  {
    public static final int citylist_item = 2131296304;
    public static final int custom_alert_dialog = 2131296305;
    public static final int custom_navigation = 2131296306;
    public static final int frist_list_item = 2131296326;
    public static final int horizontalslide = 2131296328;
    public static final int include_pickerview_topbar = 2131296329;
    public static final int item_city = 2131296331;
    public static final int layout_basepickerview = 2131296370;
    public static final int list_item = 2131296371;
    public static final int load_more = 2131296377;
    public static final int main = 2131296378;
    public static final int overlay = 2131296381;
    public static final int pickerview_options = 2131296397;
    public static final int pickerview_time = 2131296398;
    public static final int prompt_mesage = 2131296400;
    public static final int recent_city = 2131296401;
    public static final int refresh_head = 2131296402;
    public static final int softupdate_progress = 2131296405;
    public static final int total_item = 2131296410;

    private layout()
    {
    }
  }

  public static final class string
  {
    public static final int desc = 2131492866;
    public static final int image_name = 2131492873;
    public static final int load_fail = 2131492876;
    public static final int load_succeed = 2131492877;
    public static final int loading = 2131492878;
    public static final int pickerview_cancel = 2131492879;
    public static final int pickerview_day = 2131492880;
    public static final int pickerview_hours = 2131492881;
    public static final int pickerview_minutes = 2131492882;
    public static final int pickerview_month = 2131492883;
    public static final int pickerview_seconds = 2131492884;
    public static final int pickerview_submit = 2131492885;
    public static final int pickerview_year = 2131492886;
    public static final int pull_to_refresh = 2131492887;
    public static final int pullup_to_load = 2131492888;
    public static final int refresh_fail = 2131492889;
    public static final int refresh_succeed = 2131492890;
    public static final int refreshing = 2131492891;
    public static final int release_to_load = 2131492892;
    public static final int release_to_refresh = 2131492893;

    private string()
    {
    }
  }

  public static final class style
  {
    public static final int AppBaseTheme = 2131558400;
    public static final int AppTheme = 2131558401;

    private style()
    {
    }
  }

  public static final class styleable
  {
    public static final int[] roundedimageview = { 2130837505, 2130837506, 2130837507 };
    public static final int roundedimageview_border_inside_color = 0;
    public static final int roundedimageview_border_outside_color = 1;
    public static final int roundedimageview_border_thickness = 2;
    public static final int wheelview_dividerColor = 0;
    public static final int wheelview_gravity = 1;
    public static final int wheelview_textColorCenter = 2;
    public static final int wheelview_textColorOut = 3;
    public static final int wheelview_textSize = 4;
    public static final int[] wheelview = { 2130837508, 2130837512, 2130837514, 2130837515, 2130837516 };

    private styleable()
    {
    }
  }
}
