package com.king.photo;

/***
 * com.king.photo.R
 *
 */
public final class R {

    public static final class anim {
        public static final int activity_translate_in = 0x7f040000;
        public static final int activity_translate_out = 0x7f040001;
        public static final int popup_enter = 0x7f040007;
        public static final int popup_exit = 0x7f040008;
    }

    public static final class color {
        public static final int main = 0x7f0a0000;
        public static final int red = 0x7f0a0001;
        public static final int snow = 0x7f0a0017;
        public static final int white = 0x7f0a0013;
        public static final int ivory = 0x7f0a0014;
        public static final int yellow = 0x7f0a0016;
        public static final int lightyellow = 0x7f0a0015;
        public static final int cornsilk = 0x7f0a001a;
        public static final int lemonchiffon = 0x7f0a0019;
        public static final int seaShell = 0x7f0a001b;
        public static final int floralwhite = 0x7f0a0018;
        public static final int lavenderblush = 0x7f0a001c;
        public static final int oldlace = 0x7f0a0031;
        public static final int whitesmoke = 0x7f0a0038;
        public static final int greenyellow = 0x7f0a005e;
        public static final int papayawhip = 0x7f0a001d;
        public static final int blanchedalmond = 0x7f0a001e;
        public static final int bisque = 0x7f0a0020;
        public static final int mistyrose = 0x7f0a001f;
        public static final int antiquewhite = 0x7f0a0034;
        public static final int linen = 0x7f0a0033;
        public static final int darkorange = 0x7f0a0029;
        public static final int lightsalmon = 0x7f0a0028;
        public static final int coral = 0x7f0a002a;
        public static final int hotpink = 0x7f0a002b;
        public static final int tomato = 0x7f0a002c;
        public static final int orangered = 0x7f0a002d;
        public static final int deeppink = 0x7f0a002e;
        public static final int fuchsia = 0x7f0a002f;
        public static final int magenta = 0x7f0a0030;
        public static final int palevioletred = 0x7f0a004a;
        public static final int lightpink = 0x7f0a0026;
        public static final int pink = 0x7f0a0025;
        public static final int crimson = 0x7f0a0049;
        public static final int lavender = 0x7f0a0044;
        public static final int plum = 0x7f0a0047;
        public static final int thistle = 0x7f0a004d;
        public static final int orchid = 0x7f0a004c;
        public static final int violet = 0x7f0a0042;
        public static final int mediumorchid = 0x7f0a0058;
        public static final int mediumvioletred = 0x7f0a0054;
        public static final int purple = 0x7f0a0073;
        public static final int darkviolet = 0x7f0a0066;
        public static final int darkorchid = 0x7f0a0064;
        public static final int darkmagenta = 0x7f0a006b;
        public static final int indigo = 0x7f0a0085;
        public static final int blueviolet = 0x7f0a006d;
        public static final int mediumpurple = 0x7f0a0067;
        public static final int mediumslateblue = 0x7f0a0078;
        public static final int slateblue = 0x7f0a007e;
        public static final int darkslateblue = 0x7f0a0087;
        public static final int ghostwhite = 0x7f0a0036;
        public static final int blue = 0x7f0a009f;
        public static final int darkblue = 0x7f0a00a1;
        public static final int mediumblue = 0x7f0a00a0;
        public static final int navy = 0x7f0a00a2;
        public static final int midnightblue = 0x7f0a0093;
        public static final int royalblue = 0x7f0a0089;
        public static final int cornflowerblue = 0x7f0a0082;
        public static final int lightsteelblue = 0x7f0a005c;
        public static final int lightslategray = 0x7f0a0079;
        public static final int slategray = 0x7f0a007b;
        public static final int dodgerblue = 0x7f0a0092;
        public static final int aliceblue = 0x7f0a003e;
        public static final int steelblue = 0x7f0a0088;
        public static final int lightskyblue = 0x7f0a006e;
        public static final int skyblue = 0x7f0a006f;
        public static final int deepskyblue = 0x7f0a009a;
        public static final int lightblue = 0x7f0a005f;
        public static final int powderblue = 0x7f0a005b;
        public static final int cadetblue = 0x7f0a0083;
        public static final int darkturquoise = 0x7f0a0099;
        public static final int azure = 0x7f0a003c;
        public static final int lightcyan = 0x7f0a0045;
        public static final int paleturquoise = 0x7f0a005d;
        public static final int darkslategray = 0x7f0a008d;
        public static final int teal = 0x7f0a009c;
        public static final int darkcyan = 0x7f0a009b;
        public static final int aqua = 0x7f0a0094;
        public static final int cyan = 0x7f0a0095;
        public static final int lightseagreen = 0x7f0a0091;
        public static final int turquoise = 0x7f0a008a;
        public static final int mediumturquoise = 0x7f0a0086;
        public static final int mintcream = 0x7f0a0037;
        public static final int mediumspringgreen = 0x7f0a0098;
        public static final int springgreen = 0x7f0a0096;
        public static final int aquamarine = 0x7f0a0075;
        public static final int mediumaquamarine = 0x7f0a0081;
        public static final int mediumseagreen = 0x7f0a008b;
        public static final int seagreen = 0x7f0a008f;
        public static final int darkseagreen = 0x7f0a0069;
        public static final int honeydew = 0x7f0a003d;
        public static final int lightgreen = 0x7f0a0068;
        public static final int palegreen = 0x7f0a0065;
        public static final int lime = 0x7f0a0097;
        public static final int limegreen = 0x7f0a008c;
        public static final int forestgreen = 0x7f0a0090;
        public static final int green = 0x7f0a009d;
        public static final int darkgreen = 0x7f0a009e;
        public static final int lawngreen = 0x7f0a0077;
        public static final int chartreuse = 0x7f0a0076;
        public static final int darkolivegreen = 0x7f0a0084;
        public static final int olivedrab = 0x7f0a007d;
        public static final int lightgoldenrodyellow = 0x7f0a0032;
        public static final int beige = 0x7f0a0039;
        public static final int olive = 0x7f0a0072;
        public static final int darkkhaki = 0x7f0a0056;
        public static final int palegoldenrod = 0x7f0a0041;
        public static final int khaki = 0x7f0a003f;
        public static final int gold = 0x7f0a0024;
        public static final int goldenrod = 0x7f0a004b;
        public static final int darkgoldenrod = 0x7f0a0059;
        public static final int wheat = 0x7f0a003a;
        public static final int moccasin = 0x7f0a0021;
        public static final int orange = 0x7f0a0027;
        public static final int navajowhite = 0x7f0a0022;
        public static final int tan = 0x7f0a0050;
        public static final int burlywood = 0x7f0a0046;
        public static final int peru = 0x7f0a0052;
        public static final int peachpuff = 0x7f0a0023;
        public static final int sandybrown = 0x7f0a003b;
        public static final int chocolate = 0x7f0a0051;
        public static final int saddlebrown = 0x7f0a006a;
        public static final int sienna = 0x7f0a0063;
        public static final int darksalmon = 0x7f0a0043;
        public static final int salmon = 0x7f0a0035;
        public static final int lightcoral = 0x7f0a0040;
        public static final int rosybrown = 0x7f0a0057;
        public static final int indianred = 0x7f0a0053;
        public static final int brown = 0x7f0a0062;
        public static final int firebrick = 0x7f0a005a;
        public static final int darkred = 0x7f0a006c;
        public static final int maroon = 0x7f0a0074;
        public static final int gainsboro = 0x7f0a0048;
        public static final int lightgray = 0x7f0a004e;
        public static final int lightgrey = 0x7f0a004f;
        public static final int silver = 0x7f0a0055;
        public static final int darkgray = 0x7f0a0060;
        public static final int darkgrey = 0x7f0a0061;
        public static final int gray = 0x7f0a0070;
        public static final int grey = 0x7f0a0071;
        public static final int dimgrey = 0x7f0a0080;
        public static final int dimgray = 0x7f0a007f;
        public static final int lightslategrey = 0x7f0a007a;
        public static final int slategrey = 0x7f0a007c;
        public static final int darkslategrey = 0x7f0a008e;
        public static final int black = 0x7f0a00a3;
        public static final int transparent2 = 0x7f0a00a5;
        public static final int transparent = 0x7f0a00a4;
        public static final int none_color = 0x7f0a00a6;
        public static final int plugin_camera_black = 0x7f0a00a7;
        public static final int albumback = 0x7f0a00a8;
        public static final int release_choose_img_bg = 0x7f0a00a9;
        public static final int style_red = 0x7f0a00aa;
        public static final int style_divider_color = 0x7f0a00ab;
        public static final int title_color = 0x7f0a00ac;

    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080012;
        public static final int activity_vertical_margin = 0x7f080013;
        public static final int ui_10_dip = 0x7f080014;
        public static final int title_bar_width = 0x7f080015;
        public static final int title_num1_size = 0x7f080016;
    }

    public static final class drawable {
		public static final int ic_launcher = 0x7f02010c;
		public static final int plugin_camera_albumbackground = 0x7f020245;
        public static final int icon_addpic_focused = 0x7f0201ba;
        public static final int icon_data_select = 0x7f0201be;
        public static final int icon_queding_focused = 0x7f0201c3;
        public static final int icon_queding_unfocused = 0x7f0201c4;
        public static final int icon_quxiao_focused = 0x7f0201c5;
        public static final int icon_quxiao_unfocused = 0x7f0201c6;
        public static final int icon_shanchu_focused = 0x7f0201c7;
        public static final int icon_shanchu_unfocused = 0x7f0201c8;
        public static final int btn_back = 0x7f020058;
        public static final int plubin_camera_del_focused = 0x7f020243;
        public static final int plugin_camera_album_back = 0x7f020244;
        public static final int plugin_camera_back_btn = 0x7f020246;
        public static final int plugin_camera_back_btn_pressed = 0x7f020247;
        public static final int plugin_camera_bottom_bar = 0x7f020248;
        public static final int plugin_camera_cancel = 0x7f020249;
        public static final int plugin_camera_cancel_pressed = 0x7f02024a;
        public static final int plugin_camera_choose_back = 0x7f02024b;
        public static final int plugin_camera_choosed = 0x7f02024c;
        public static final int plugin_camera_del_state = 0x7f02024d;
        public static final int plugin_camera_del_unfocused = 0x7f02024e;
        public static final int plugin_camera_filenum = 0x7f02024f;
        public static final int plugin_camera_no_pictures = 0x7f020250;
        public static final int plugin_camera_ok_btn_state = 0x7f020251;
        public static final int plugin_camera_pic_choose_selector = 0x7f020252;
        public static final int plugin_camera_preview_focused = 0x7f020253;
        public static final int plugin_camera_preview_pressed = 0x7f020254;
        public static final int plugin_camera_preview_unselected = 0x7f020255;
        public static final int plugin_camera_send_focused = 0x7f020256;
        public static final int plugin_camera_send_pressed = 0x7f020257;
        public static final int plugin_camera_send_unselected = 0x7f020258;
        public static final int plugin_camera_title_bar = 0x7f020259;
        public static final int selector_imageview_cancel = 0x7f0202a5;
        public static final int plugin_camera_title_btn_back = 0x7f02025a;
        public static final int plugin_camera_title_btn_cancel = 0x7f02025b;
        public static final int plugin_camera_title_btn_preview = 0x7f02025c;
        public static final int preview_normal = 0x7f020266;
        public static final int preview_pressed = 0x7f020267;
        public static final int selector_album = 0x7f020281;
        public static final int selector_camera = 0x7f02028e;
        public static final int selector_cancel = 0x7f02028f;
        public static final int selector_finish = 0x7f020295;
        public static final int selector_finish_preview = 0x7f020296;
        public static final int selector_preview = 0x7f0202b5;
        public static final int album_normal = 0x7f020011;
        public static final int album_pressed = 0x7f020013;
        public static final int camera_normal = 0x7f02006e;
        public static final int camera_pressed = 0x7f02006f;
        public static final int cancel_normal = 0x7f020070;
        public static final int cancel_pressed = 0x7f020071;
        public static final int finish_normal = 0x7f0200a4;
        public static final int finish_pressed = 0x7f0200a5;
        public static final int bt_nobgd = 0x7f020057;
        public static final int text_while = 0x7f0202e5;
        public static final int bg_transparent = 0x7f02004d;
        public static final int ic_btn_back = 0x7f0200c2;
        public static final int icon_addpic_unfocused = 0x7f0201bb;
    }



    public static final class id {
        public static final int parent = 0x7f070170;
        public static final int ll_popup = 0x7f070171;
        public static final int item_popupwindows_camera = 0x7f070175;
        public static final int item_popupwindows_Photo = 0x7f070174;
        public static final int item_popupwindows_cancel = 0x7f070176;
        public static final int back = 0x7f0701af;
        public static final int headerTitle = 0x7f0701b0;
        public static final int preview = 0x7f07017c;
        public static final int ok_button = 0x7f07017d;
        public static final int ll_choose_image = 0x7f070173;
        public static final int title_add_image = 0x7f070172;
        public static final int fileGridView = 0x7f070239;
        public static final int gallery01 = 0x7f070238;
        public static final int cancel = 0x7f070237;
        public static final int no_picture_confirm = 0x7f07023a;
        public static final int file = 0x7f07023b;
        public static final int file_image = 0x7f07023d;
        public static final int file_back = 0x7f07023c;
        public static final int choose_back = 0x7f07023e;
        public static final int name = 0x7f070240;
        public static final int filenum = 0x7f07023f;
        public static final int image_view = 0x7f070241;
        public static final int toggle = 0x7f070242;
        public static final int toggle_button = 0x7f070243;
        public static final int choosedbt = 0x7f070244;
        public static final int myGrid = 0x7f070235;
        public static final int showallphoto_progressbar = 0x7f070246;
        public static final int showallphoto_myGrid = 0x7f070245;
        public static final int item_grida_image = 0x7f070177;
        public static final int headview = 0x7f070231;
        public static final int bottom_layout = 0x7f070232;
        public static final int btn_preview = 0x7f070233;
        public static final int btn_ok_button = 0x7f070234;
        public static final int myText = 0x7f070236;



    }

    public static final class layout {
        public static final int item_popupwindows = 0x7f030083;
        public static final int plugin_camera_album = 0x7f0300e7;
        public static final int plugin_camera_gallery = 0x7f0300e8;
        public static final int plugin_camera_image_file = 0x7f0300e9;
        public static final int plugin_camera_no_image_file = 0x7f0300ea;
        public static final int plugin_camera_select_folder = 0x7f0300eb;
        public static final int plugin_camera_select_imageview = 0x7f0300ec;
        public static final int plugin_camera_show_all_photo = 0x7f0300ed;
        public static final int layout_title_bar=0x7f03009d;
        public static final int layout_bottom_bar = 0x7f030088;
        public static final int item_published_grida = 0x7f030085;
    }

    public static final class string {
        public static final int app_name = 0x7f090006;
        public static final int only_choose_num = 0x7f090007;
        public static final int finish = 0x7f090008;
        public static final int invalidSD = 0x7f090009;
        public static final int photo = 0x7f09000a;
        public static final int album = 0x7f09000b;
        public static final int preview = 0x7f09000c;
        public static final int unfinished = 0x7f09000d;
        public static final int camera_cancel = 0x7f09000e;
        public static final int no_photo = 0x7f09000f;
    }



    public static final class style {
        public static final int PopupAnimation = 0x7f0d0005;
        public static final int PopupAnimation1 = 0x7f0d0006;

        public static final int AppBaseTheme = 0x7f0d0007;

    }


}
