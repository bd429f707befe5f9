package com.veltelix.menote;

public final class R {
    public static final class animator {
        public static final int sync_bg=0x7f040000;
    }
    public static final class array {
        public static final int category_colors=0x7f080000;
    }
    public static final class attr {
        public static final int font=0x7f010000;
        public static final int swipeOpenOnLongPress=0x7f010001;
        public static final int swipeAnimationTime=0x7f010002;
        public static final int swipeOffsetLeft=0x7f010003;
        public static final int swipeOffsetRight=0x7f010004;
        public static final int swipeCloseAllItemsWhenMoveList=0x7f010005;
        public static final int swipeFrontView=0x7f010006;
        public static final int swipeBackView=0x7f010007;
        public static final int swipeMode=0x7f010008;
        public static final int swipeActionLeft=0x7f010009;
        public static final int swipeActionRight=0x7f01000a;
        public static final int swipeDrawableChecked=0x7f01000b;
        public static final int swipeDrawableUnchecked=0x7f01000c;
        public static final int switchTextAppearanceAttrib=0x7f010018;
        public static final int thumb=0x7f01000d;
        public static final int switchMinWidth=0x7f010019;
        public static final int thumbExtraMovement=0x7f010015;
        public static final int switchMinHeight=0x7f01001a;
        public static final int drawableOff=0x7f010012;
        public static final int switchPadding=0x7f01001b;
        public static final int orientation=0x7f01001c;
        public static final int textOn=0x7f01000f;
        public static final int textOff=0x7f010010;
        public static final int drawableOn=0x7f010011;
        public static final int pushStyle=0x7f010013;
        public static final int textOnThumb=0x7f010014;
        public static final int rightBackground=0x7f01001e;
        public static final int track=0x7f01000e;
        public static final int leftBackground=0x7f01001d;
        public static final int backgroundMask=0x7f01001f;
        public static final int trackTextPadding=0x7f010017;
        public static final int thumbTextPadding=0x7f010016;
        public static final int textColor=0x7f010020;
        public static final int textSize=0x7f010021;
        public static final int textStyle=0x7f010022;
        public static final int typeface=0x7f010023;
        public static final int textColorHighlight=0x7f010024;
        public static final int textColorHint=0x7f010025;
        public static final int textColorLink=0x7f010026;
        public static final int textAllCaps=0x7f010027;
        public static final int mySwitchStyleAttr=0x7f010028;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f070000;
        public static final int ga_reportUncaughtExceptions=0x7f070001;
    }
    public static final class color {
        public static final int uncategorized=0x7f0a0000;
        public static final int category_blue=0x7f0a0001;
        public static final int bg_full_main=0x7f0a0002;
        public static final int bg_full_shadow1=0x7f0a0003;
        public static final int bg_full_shadow2=0x7f0a0004;
        public static final int background=0x7f0a0005;
        public static final int divider=0x7f0a0006;
        public static final int drawer_all_bg_color=0x7f0a0007;
        public static final int drawer_all_bg_color_pressed=0x7f0a0008;
        public static final int black003=0x7f0a0009;
        public static final int white=0x7f0a000a;
        public static final int note_full_created=0x7f0a000b;
        public static final int text_orange=0x7f0a000c;
        public static final int text_gray=0x7f0a000d;
        public static final int color_preferences_sync_bg_pressed=0x7f0a000e;
        public static final int color_button_dismiss=0x7f0a000f;
        public static final int color_category_text=0x7f0a0010;
        public static final int color_dialog_button_text=0x7f0a0011;
        public static final int color_preferences_sync_text_color=0x7f0a0012;
        public static final int color_preferences_sync_text_large_color=0x7f0a0013;
    }
    public static final class dimen {
        public static final int margin_main_half=0x7f0b0001;
        public static final int margin_main=0x7f0b0000;
        public static final int margin_pick_account_activity=0x7f0b0002;
        public static final int margin_note_header=0x7f0b0003;
        public static final int radiobutton_height=0x7f0b0004;
        public static final int note_full_image_height=0x7f0b0005;
        public static final int note_full_categories_layout_height=0x7f0b0006;
        public static final int note_list_image_height=0x7f0b0007;
        public static final int note_full_categories_edge_margin=0x7f0b0008;
    }
    public static final class drawable {
        public static final int ab_bg=0x7f020000;
        public static final int ab_menu_bg=0x7f020001;
        public static final int ab_solid_example=0x7f020002;
        public static final int account_frame=0x7f020003;
        public static final int all_notes=0x7f020004;
        public static final int app_notes=0x7f020005;
        public static final int arrow=0x7f020006;
        public static final int arrow_black=0x7f020007;
        public static final int arrow_black_rotated=0x7f020008;
        public static final int arrow_gray_preferences=0x7f020009;
        public static final int arrow_grey=0x7f02000a;
        public static final int btn_camera=0x7f02000b;
        public static final int btn_delete=0x7f02000c;
        public static final int btn_delete_image=0x7f02000d;
        public static final int btn_delete_image_pressed=0x7f02000e;
        public static final int btn_login_bg=0x7f02000f;
        public static final int btn_note_edit=0x7f020010;
        public static final int button=0x7f020011;
        public static final int button_all_categories=0x7f020012;
        public static final int button_delete_image=0x7f020013;
        public static final int button_login=0x7f020014;
        public static final int button_sync=0x7f020015;
        public static final int button_sync_preferences_bg=0x7f020016;
        public static final int category_foreground=0x7f020017;
        public static final int category_foreground_old=0x7f020018;
        public static final int category_foreground_scaled=0x7f020019;
        public static final int category_manage_item_bg=0x7f02001a;
        public static final int circle_white=0x7f02001b;
        public static final int color_selected=0x7f02001c;
        public static final int dismiss_bg=0x7f02001d;
        public static final int drawer_bg=0x7f02001e;
        public static final int edittext_bg=0x7f02001f;
        public static final int edittext_search_bg=0x7f020020;
        public static final int ic_ab_notes=0x7f020021;
        public static final int ic_ab_notes_with_paddings=0x7f020022;
        public static final int ic_add=0x7f020023;
        public static final int ic_avatar=0x7f020024;
        public static final int ic_back=0x7f020025;
        public static final int ic_back_edit_full=0x7f020026;
        public static final int ic_camera_plus=0x7f020027;
        public static final int ic_create=0x7f020028;
        public static final int ic_delete_ab=0x7f020029;
        public static final int ic_dialog_camera=0x7f02002a;
        public static final int ic_dialog_image=0x7f02002b;
        public static final int ic_dismiss=0x7f02002c;
        public static final int ic_drawer=0x7f02002d;
        public static final int ic_launcher=0x7f02002e;
        public static final int ic_manage=0x7f02002f;
        public static final int ic_menu=0x7f020030;
        public static final int ic_menu_compose=0x7f020031;
        public static final int ic_menu_delete=0x7f020032;
        public static final int ic_menu_edit=0x7f020033;
        public static final int ic_menu_revert=0x7f020034;
        public static final int ic_menu_save=0x7f020035;
        public static final int ic_new_note=0x7f020036;
        public static final int ic_note=0x7f020037;
        public static final int ic_note_edit=0x7f020038;
        public static final int ic_notes_back=0x7f020039;
        public static final int ic_preferences_general=0x7f02003a;
        public static final int ic_preferences_like=0x7f02003b;
        public static final int ic_preferences_rate_us=0x7f02003c;
        public static final int ic_preferences_remove=0x7f02003d;
        public static final int ic_preferences_version=0x7f02003e;
        public static final int ic_recent=0x7f02003f;
        public static final int ic_search=0x7f020040;
        public static final int ic_sync=0x7f020041;
        public static final int ic_sync_large=0x7f020042;
        public static final int ic_sync_pressed=0x7f020043;
        public static final int live_folder_notes=0x7f020044;
        public static final int note_background=0x7f020045;
        public static final int note_bg=0x7f020046;
        public static final int note_bg_pressed=0x7f020047;
        public static final int note_bg_white=0x7f020048;
        public static final int note_category_no_image=0x7f020049;
        public static final int note_full_background=0x7f02004a;
        public static final int note_full_created_bg=0x7f02004b;
        public static final int note_image=0x7f02004c;
        public static final int note_uncategorized_no_image=0x7f02004d;
        public static final int pick_account_avatar=0x7f02004e;
        public static final int pick_account_radiogroup_bg=0x7f02004f;
        public static final int pick_login_bg=0x7f020050;
        public static final int preferences_sync_time_bg=0x7f020051;
        public static final int radio_off=0x7f020052;
        public static final int radio_on=0x7f020053;
        public static final int radiobutton_bg=0x7f020054;
        public static final int radiogroup_divider=0x7f020055;
        public static final int switch_bg=0x7f020056;
        public static final int switch_thumb=0x7f020057;
        public static final int switch_thumb_off=0x7f020058;
        public static final int switch_thumb_on=0x7f020059;
        public static final int switch_track=0x7f02005a;
        public static final int switch_track_off=0x7f02005b;
        public static final int sync_loader_bg=0x7f02005c;
        public static final int sync_loader_middle=0x7f02005d;
        public static final int text_please_wait_sync=0x7f02005e;
        public static final int text_view_time_bg=0x7f02005f;
        public static final int transparent=0x7f020060;
    }
    public static final class id {
        public static final int menu_delete=0x7f09006e;
        public static final int menu_image=0x7f09006d;
        public static final int group_edit=0x7f09006c;
        public static final int menu_preferences=0x7f09006f;
        public static final int menu_add=0x7f090071;
        public static final int btnLikeOnFacebook=0x7f090031;
        public static final int h_normal=0x7f090000;
        public static final int h_bold=0x7f090001;
        public static final int h_light=0x7f090002;
        public static final int h_thin=0x7f090003;
        public static final int roboto_s=0x7f090006;
        public static final int light=0x7f090004;
        public static final int medium=0x7f090005;
        public static final int none=0x7f090007;
        public static final int right=0x7f090009;
        public static final int both=0x7f090008;
        public static final int reveal=0x7f09000b;
        public static final int dismiss=0x7f09000c;
        public static final int choice=0x7f09000d;
        public static final int vertical=0x7f09000f;
        public static final int horizontal=0x7f09000e;
        public static final int category=0x7f09003c;
        public static final int left=0x7f09000a;
        public static final int textCount=0x7f090039;
        public static final int imageCategoryIcon=0x7f090052;
        public static final int dividerBottom=0x7f09003a;
        public static final int title=0x7f090038;
        public static final int dismissBtn=0x7f09003e;
        public static final int selectLayout=0x7f09003b;
        public static final int imageViewColor=0x7f09003d;
        public static final int cancel=0x7f09001e;
        public static final int ok=0x7f09001d;
        public static final int categoryEdit=0x7f090018;
        public static final int gridColors=0x7f09001c;
        public static final int categoryName=0x7f09001b;
        public static final int gridCategories=0x7f090017;
        public static final int buttons=0x7f090019;
        public static final int same_id=0x7f090016;
        public static final int monospace=0x7f090015;
        public static final int serif=0x7f090014;
        public static final int sans=0x7f090013;
        public static final int italic=0x7f090012;
        public static final int bold=0x7f090011;
        public static final int normal=0x7f090010;
        public static final int sync=0x7f090043;
        public static final int imageView1=0x7f090025;
        public static final int imageAccount=0x7f090040;
        public static final int relativeLayout1=0x7f090041;
        public static final int bottomSpace=0x7f090065;
        public static final int textCreatedDay=0x7f09003f;
        public static final int delete=0x7f090036;
        public static final int accountName=0x7f09001a;
        public static final int textView4=0x7f09002b;
        public static final int sync12=0x7f09002a;
        public static final int accountMail=0x7f090042;
        public static final int topSpace=0x7f090064;
        public static final int sync3=0x7f090028;
        public static final int switchLightFont=0x7f09002f;
        public static final int arrow=0x7f090053;
        public static final int bg=0x7f090034;
        public static final int TextView01=0x7f09002d;
        public static final int TextView02=0x7f09002e;
        public static final int switchSync=0x7f09002c;
        public static final int imageView=0x7f090035;
        public static final int buttonsLayout=0x7f09004d;
        public static final int textVersion=0x7f090033;
        public static final int drawer_layout=0x7f09001f;
        public static final int textView3=0x7f090026;
        public static final int syncLoader=0x7f090021;
        public static final int textView1=0x7f090027;
        public static final int scrollView1=0x7f090023;
        public static final int imageView2=0x7f090024;
        public static final int list=0x7f090020;
        public static final int btnStartApp=0x7f090068;
        public static final int btnRemoveNotesFromDevice=0x7f090032;
        public static final int left_drawer=0x7f090022;
        public static final int imageView6=0x7f090046;
        public static final int imageView5=0x7f090045;
        public static final int sync6=0x7f090029;
        public static final int manage=0x7f090047;
        public static final int addPhoto=0x7f090048;
        public static final int addFromGallery=0x7f090049;
        public static final int categoriesAll=0x7f090044;
        public static final int newNote=0x7f09004a;
        public static final int newNoteImage=0x7f09004b;
        public static final int noteFull=0x7f09004c;
        public static final int edit=0x7f09004e;
        public static final int buttonImageDelete=0x7f09005b;
        public static final int scrollView=0x7f090050;
        public static final int addImage=0x7f09004f;
        public static final int titleLayout=0x7f090051;
        public static final int categoryLayout=0x7f090057;
        public static final int categoryContainer=0x7f090058;
        public static final int textCategory=0x7f090056;
        public static final int textCreatedMonth=0x7f090054;
        public static final int textCreatedYear=0x7f090055;
        public static final int imageLayout=0x7f090059;
        public static final int image=0x7f09005a;
        public static final int dummyText=0x7f09005c;
        public static final int noteTitle=0x7f09005d;
        public static final int textModified=0x7f09005f;
        public static final int note=0x7f09005e;
        public static final int backLayout=0x7f090060;
        public static final int container0=0x7f090061;
        public static final int container=0x7f090062;
        public static final int imageForeground=0x7f090063;
        public static final int textViewCustomFont1=0x7f090066;
        public static final int radioGroup=0x7f090067;
        public static final int imageView3=0x7f09006a;
        public static final int imageViewBg=0x7f090069;
        public static final int btnRateUs=0x7f090030;
        public static final int imageViewSync=0x7f09006b;
        public static final int imageViewCategory=0x7f090037;
        public static final int action_search=0x7f090070;
    }
    public static final class layout {
        public static final int activity_preferences=0x7f030002;
        public static final int category_drawer_item=0x7f030005;
        public static final int activity_main=0x7f030001;
        public static final int color_item=0x7f030008;
        public static final int radioitem=0x7f030010;
        public static final int dismiss=0x7f030009;
        public static final int sync_loader=0x7f030012;
        public static final int activity_test=0x7f030003;
        public static final int swipe_list=0x7f030011;
        public static final int category_manage_item=0x7f030007;
        public static final int noteslist_item=0x7f03000e;
        public static final int note_full=0x7f03000d;
        public static final int new_note_header=0x7f03000c;
        public static final int category_in_edit_full_item=0x7f030006;
        public static final int all_delete_dialog=0x7f030004;
        public static final int drawer=0x7f03000a;
        public static final int pick_account_activity=0x7f03000f;
        public static final int image_dialog=0x7f03000b;
        public static final int activity_categoty_manage=0x7f030000;
    }
    public static final class menu {
        public static final int editor_options_menu=0x7f0d0000;
        public static final int main_menu=0x7f0d0001;
        public static final int manage_menu=0x7f0d0002;
    }
    public static final class xml {
        public static final int syncadapter=0x7f050001;
        public static final int authenticator=0x7f050000;
    }
    public static final class style {
        public static final int Theme_Test_SearchField=0x7f0c0002;
        public static final int DropDownNav=0x7f0c0003;
        public static final int PopupMenu_Example=0x7f0c0004;
        public static final int DropDownListView=0x7f0c0005;
        public static final int MyActionButtonOverflow=0x7f0c0006;
        public static final int MyActionBar=0x7f0c0007;
        public static final int MyActionBarTitleText=0x7f0c0008;
        public static final int TextDarkMiddle=0x7f0c0009;
        public static final int TextGrayLarge=0x7f0c000a;
        public static final int TextGraySmall=0x7f0c000b;
        public static final int TextCategory=0x7f0c000c;
        public static final int TextCategoryDrawer=0x7f0c000d;
        public static final int TextCategoryCountDrawer=0x7f0c000e;
        public static final int FullNoteTheme=0x7f0c0000;
        public static final int CustomActionBarTheme=0x7f0c0001;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int menu_add=0x7f060002;
        public static final int menu_delete=0x7f060003;
        public static final int menu_search=0x7f060004;
        public static final int button_ok=0x7f060005;
        public static final int resolve_edit=0x7f060006;
        public static final int error_message=0x7f060007;
        public static final int title_preferences=0x7f060008;
        public static final int menu_preferences=0x7f060009;
        public static final int create_new_note=0x7f06000a;
        public static final int category_personal=0x7f06000c;
        public static final int uncategorized=0x7f06000b;
        public static final int category_important=0x7f06000d;
        public static final int category_work_stuff=0x7f06000e;
        public static final int category_mems=0x7f06000f;
        public static final int image=0x7f060010;
        public static final int error_load_image=0x7f060011;
        public static final int recent_modified=0x7f060012;
        public static final int add_picture=0x7f060013;
        public static final int add_image=0x7f060014;
        public static final int add_photo=0x7f060015;
        public static final int category_name=0x7f060017;
        public static final int create=0x7f06001a;
        public static final int manage=0x7f060016;
        public static final int set_color_to_category=0x7f060018;
        public static final int hint_category_name=0x7f060019;
        public static final int synchronization_options=0x7f06001b;
        public static final int synchronization_on_off=0x7f06001d;
        public static final int interval_time_between_synchronization=0x7f06001c;
        public static final int general_settings=0x7f06001f;
        public static final int sync_switch_info_text=0x7f06001e;
        public static final int like_us_on_facebook=0x7f060021;
        public static final int rate_us_on_google_play=0x7f060020;
        public static final int remove_all_notes_from_device=0x7f060022;
        public static final int version=0x7f060023;
        public static final int image_tap_hint=0x7f060024;
        public static final int your_note_has_been_deleted=0x7f060025;
        public static final int cancel=0x7f060026;
        public static final int pick_account_info=0x7f060027;
        public static final int start_notes=0x7f060028;
        public static final int synchronizing=0x7f060029;
        public static final int in=0x7f06002b;
        public static final int recent_changes_on=0x7f06002a;
        public static final int all_notes=0x7f06002c;
        public static final int hours12=0x7f06002d;
        public static final int hours3=0x7f06002e;
        public static final int hours6=0x7f06002f;
        public static final int delete_caution=0x7f060030;
        public static final int delete=0x7f060031;
        public static final int use_light_font_in_list=0x7f060032;
        public static final int use_light_or_regular=0x7f060033;
        public static final int hint_no_title=0x7f060034;
        public static final int hint_title=0x7f060035;
        public static final int ga_trackingId=0x7f060000;
    }
    public static final class styleable {
        public static final int[] EditTextCustomFont = {
            0x7f010000
        };
        public static final int EditTextCustomFont_font = 0;
        public static final int[] MySwitch = {
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e, 0x7f01001f
        };
        public static final int MySwitch_thumb = 0;
        public static final int MySwitch_track = 1;
        public static final int MySwitch_textOn = 2;
        public static final int MySwitch_textOff = 3;
        public static final int MySwitch_drawableOn = 4;
        public static final int MySwitch_drawableOff = 5;
        public static final int MySwitch_pushStyle = 6;
        public static final int MySwitch_textOnThumb = 7;
        public static final int MySwitch_thumbExtraMovement = 8;
        public static final int MySwitch_thumbTextPadding = 9;
        public static final int MySwitch_trackTextPadding = 10;
        public static final int MySwitch_switchTextAppearanceAttrib = 11;
        public static final int MySwitch_switchMinWidth = 12;
        public static final int MySwitch_switchMinHeight = 13;
        public static final int MySwitch_switchPadding = 14;
        public static final int MySwitch_orientation = 15;
        public static final int MySwitch_leftBackground = 16;
        public static final int MySwitch_rightBackground = 17;
        public static final int MySwitch_backgroundMask = 18;
        public static final int[] SwipeListView = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        public static final int[] TextViewCustomFont = {
            0x7f010000
        };
        public static final int TextViewCustomFont_font = 0;
        public static final int[] mySwitchTextAppearanceAttrib = {
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027
        };
        public static final int mySwitchTextAppearanceAttrib_textColor = 0;
        public static final int mySwitchTextAppearanceAttrib_textSize = 1;
        public static final int mySwitchTextAppearanceAttrib_textStyle = 2;
        public static final int mySwitchTextAppearanceAttrib_typeface = 3;
        public static final int mySwitchTextAppearanceAttrib_textColorHighlight = 4;
        public static final int mySwitchTextAppearanceAttrib_textColorHint = 5;
        public static final int mySwitchTextAppearanceAttrib_textColorLink = 6;
        public static final int mySwitchTextAppearanceAttrib_textAllCaps = 7;
    }
}
