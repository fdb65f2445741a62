/*
 * Holds fixed integer resource ids grouped by kind (animations, drawables, view ids, layouts and
 * strings), for code to pass to inflaters, findViewById and getString. Because these are literal
 * constants and not values looked up at runtime, each must equal the id the packaged resources
 * actually give that name. If the resources are rebuilt and the ids move, lookups fetch the wrong
 * item or find nothing. The rating dialog depends on the Ids, Layouts and Strings groups: it
 * inflates one layout, finds its views by id, compares clicked view ids against these constants
 * and formats one string.
 */
package com.elvalia.ratelib;

public final class RateResources {
	/**
	 * Animation resource ids, for calls that take an animation resource.
	 */
	public static final class Anims {
		public static final int fade_in = 0x7f010012;
		
		public static final int fade_in_from_top = 0x7f010013;
		
		public static final int fade_out = 0x7f010014;
		
		public static final int fade_out_from_top = 0x7f010015;
		
		public static final int md_styled_slide_down_fast = 0x7f010016;
		
		public static final int md_styled_slide_down_normal = 0x7f010017;
		
		public static final int md_styled_slide_down_slow = 0x7f010018;
		
		public static final int md_styled_slide_up_fast = 0x7f010019;
		
		public static final int md_styled_slide_up_normal = 0x7f01001a;
		
		public static final int md_styled_slide_up_slow = 0x7f01001b;
		
		public static final int md_styled_zoom_in = 0x7f01001c;
		
		public static final int md_styled_zoom_out = 0x7f01001d;
		
		public static final int promo_scale_down = 0x7f010020;
		
		public static final int promo_scale_up = 0x7f010021;
		
		public static final int slide_in_left = 0x7f010022;
		
		public static final int slide_in_left_galler_toggle = 0x7f010023;
		
		public static final int slide_in_right = 0x7f010024;
		
		public static final int slide_out_left_gallery_toggle = 0x7f010025;
	}
	/**
	 * Drawable resource ids, for calls such as setImageResource or setBackgroundResource.
	 */
	public static final class Drawables {
		public static final int ic_action_remove = 0x7f080226;
		
		public static final int irr_button_accept = 0x7f08024e;
		
		public static final int irr_button_decline = 0x7f08024f;
		
		public static final int notification_action_background = 0x7f0802bc;
		
		public static final int notification_bg = 0x7f0802bd;
		
		public static final int notification_bg_low = 0x7f0802be;
		
		public static final int notification_bg_low_normal = 0x7f0802bf;
		
		public static final int notification_bg_low_pressed = 0x7f0802c0;
		
		public static final int notification_bg_normal = 0x7f0802c1;
		
		public static final int notification_bg_normal_pressed = 0x7f0802c2;
		
		public static final int notification_icon_background = 0x7f0802c3;
		
		public static final int notification_template_icon_bg = 0x7f0802c4;
		
		public static final int notification_template_icon_low_bg = 0x7f0802c5;
		
		public static final int notification_tile_bg = 0x7f0802c6;
		
		public static final int notify_panel_notification_icon_bg = 0x7f0802c7;
		
		public static final int selectable_button_dark = 0x7f0803a6;
		
		public static final int selectable_button_light = 0x7f0803a7;
		
		public static final int selector_dark_layout = 0x7f0803a8;
		
		public static final int selector_light_layout = 0x7f0803aa;
		
		public static final int selector_yellow_layout = 0x7f0803af;
	}
	/**
	 * View ids that findViewById looks up and that getId values are compared against.
	 */
	public static final class Ids {
		public static final int action_container = 0x7f090014;
		
		public static final int action_divider = 0x7f090016;
		
		public static final int action_image = 0x7f090018;
		
		public static final int action_text = 0x7f090026;
		
		public static final int actions = 0x7f090028;
		
		public static final int async = 0x7f09003c;
		
		public static final int blocking = 0x7f09004a;
		
		public static final int bottom = 0x7f09004c;
		
		public static final int chronometer = 0x7f09006e;
		
		public static final int dar_close = 0x7f09007f;
		
		public static final int dar_container = 0x7f090080;
		
		public static final int dar_rate_element = 0x7f090081;
		
		public static final int end = 0x7f090090;
		
		public static final int forever = 0x7f0900ca;
		
		public static final int icon = 0x7f0900ec;
		
		public static final int icon_group = 0x7f0900ed;
		
		public static final int info = 0x7f0900f9;
		
		/**
		 * The six irr button ids, for feedback, nudge and rate accept and decline, are looked up
		 * in the inflated dialog and also matched against the clicked view's id, so each must stay
		 * distinct or a click would take another button's branch.
		 */
		public static final int irr_feedback_accept_btn = 0x7f0900fd;
		
		public static final int irr_feedback_decline_btn = 0x7f0900fe;
		
		/**
		 * The three irr layout ids are the dialog's panels; the fragment switches them between
		 * VISIBLE and GONE.
		 */
		public static final int irr_feedback_layout = 0x7f0900ff;
		
		public static final int irr_feedback_text = 0x7f090100;
		
		public static final int irr_nudge_accept_btn = 0x7f090101;
		
		public static final int irr_nudge_decline_btn = 0x7f090102;
		
		public static final int irr_nudge_layout = 0x7f090103;
		
		/**
		 * This view receives the formatted rate_request_enjoy text when the dialog view is
		 * created.
		 */
		public static final int irr_nudge_text = 0x7f090104;
		
		public static final int irr_rate_accept_btn = 0x7f090105;
		
		public static final int irr_rate_decline_btn = 0x7f090106;
		
		public static final int irr_rate_layout = 0x7f090107;
		
		public static final int irr_rate_text = 0x7f090108;
		
		public static final int italic = 0x7f090109;
		
		public static final int left = 0x7f090113;
		
		public static final int line1 = 0x7f090118;
		
		public static final int line3 = 0x7f090119;
		
		public static final int none = 0x7f090143;
		
		public static final int normal = 0x7f090144;
		
		public static final int notification_background = 0x7f090145;
		
		public static final int notification_main_column = 0x7f090146;
		
		public static final int notification_main_column_container = 0x7f090147;
		
		/**
		 * The rate_dialog ids are separate from the irr ids and are not matched by the rating
		 * dialog's click listener.
		 */
		public static final int rate_dialog_never = 0x7f09016c;
		
		public static final int rate_dialog_remind = 0x7f09016d;
		
		public static final int rate_dialog_text_view = 0x7f09016e;
		
		public static final int rate_dialog_yes = 0x7f09016f;
		
		public static final int right = 0x7f09017a;
		
		public static final int right_icon = 0x7f09017b;
		
		public static final int right_side = 0x7f09017c;
		
		public static final int start = 0x7f0901c3;
		
		public static final int tag_transition_group = 0x7f0901d1;
		
		public static final int tag_unhandled_key_event_manager = 0x7f0901d2;
		
		public static final int tag_unhandled_key_listeners = 0x7f0901d3;
		
		public static final int text = 0x7f0901d4;
		
		public static final int text2 = 0x7f0901d5;
		
		public static final int time = 0x7f0901ee;
		
		public static final int title = 0x7f0901ef;
		
		public static final int top = 0x7f0901f5;
	}
	/**
	 * Layout resource ids, passed to LayoutInflater.inflate.
	 */
	public static final class Layouts {
		public static final int app_rate = 0x7f0c0026;
		
		/**
		 * Inflated as the rating dialog's whole content. It must contain every irr id the dialog
		 * looks up, because the views found are used at once with no null check.
		 */
		public static final int integrated_rating_request = 0x7f0c004e;
		
		public static final int notification_action = 0x7f0c0056;
		
		public static final int notification_action_tombstone = 0x7f0c0057;
		
		public static final int notification_template_custom_big = 0x7f0c005e;
		
		public static final int notification_template_icon_group = 0x7f0c005f;
		
		public static final int notification_template_part_chronometer = 0x7f0c0063;
		
		public static final int notification_template_part_time = 0x7f0c0064;
		
		public static final int rate_layout = 0x7f0c006c;
	}
	/**
	 * String resource ids, passed to getString or setText.
	 */
	public static final class Strings {
		public static final int app_name = 0x7f100066;
		
		public static final int appirate__utils_remind_me = 0x7f100069;
		
		public static final int appirate_utils_message_before_appname = 0x7f10006a;
		
		public static final int appirate_utils_no = 0x7f10006b;
		
		public static final int com_crashlytics_android_build_id = 0x7f10010d;
		
		public static final int dra_like = 0x7f100138;
		
		public static final int dra_rate_app = 0x7f100139;
		
		public static final int rate_dialog_no = 0x7f1002c5;
		
		public static final int rate_dialog_rate_now = 0x7f1002c6;
		
		public static final int rate_dialog_remind_me = 0x7f1002c7;
		
		/**
		 * Used as a String.format template with the app name as its single argument. A %s
		 * placeholder places the name in the text; a template with no placeholder drops the name,
		 * and a specifier such as %d makes the format call throw.
		 */
		public static final int rate_request_enjoy = 0x7f1002c8;
		
		public static final int rate_request_enjoy_not = 0x7f1002c9;
		
		public static final int rate_request_enjoy_yes = 0x7f1002ca;
		
		public static final int rate_request_feedback = 0x7f1002cb;
		
		public static final int rate_request_rate = 0x7f1002cc;
		
		public static final int rate_request_rate_no = 0x7f1002cd;
		
		public static final int rate_request_rate_yes = 0x7f1002ce;
		
		public static final int rr_enjoy = 0x7f1002e1;
		
		public static final int rr_enjoy_feedback = 0x7f1002e2;
		
		public static final int rr_enjoy_not_now = 0x7f1002e3;
		
		public static final int rr_enjoy_rate = 0x7f1002e4;
		
		public static final int rr_enjoy_sure = 0x7f1002e5;
		
		public static final int rr_five_star = 0x7f1002e6;
		
		public static final int rr_love = 0x7f1002e7;
		
		public static final int rr_share_love = 0x7f1002e8;
		
		public static final int save_image_lib_select_rate = 0x7f100319;
		
		public static final int save_image_menu_item_home = 0x7f10031f;
		
		public static final int save_image_menu_item_moreapps = 0x7f100321;
		
		public static final int save_image_menu_item_share = 0x7f100323;
		
		public static final int status_bar_notification_info_overflow = 0x7f100358;
	}
}
