package com.elvalia.imagesavelib;

/**
 * Resource id constants that the promo, loading and social screens use in place of a generated
 * resource class.
 */
public final class LibResources {
	/**
	 * Layout resource ids.
	 */
	public static final class Layouts {
		/**
		 * Every value here is read from this package's R, so it matches the id assigned in the
		 * same build.
		 */
		public static final int interstitial_splash_screen = R.layout.interstitial_splash_screen;
		
		public static final int promo_layout = R.layout.promo_layout;
		
		public static final int promo_recycler_item = R.layout.promo_recycler_item;
	}
	/**
	 * View ids of the full-screen promo and of a promo list row.
	 */
	public static final class Ids {
		public static final int fs_button_action = R.id.fs_button_action;
		
		public static final int fs_message = R.id.fs_message;
		
		public static final int fs_promo_close_button = R.id.fs_promo_close_button;
		
		public static final int fs_promo_content_container = R.id.fs_promo_content_container;
		
		public static final int fs_promo_header = R.id.fs_promo_header;
		
		public static final int fs_promo_icon = R.id.fs_promo_icon;
		
		public static final int fs_promo_imageview = R.id.fs_promo_imageview;
		
		public static final int fs_promo_layout = R.id.fs_promo_layout;
		
		public static final int fs_promo_sub_container = R.id.fs_promo_sub_container;
		
		public static final int fs_sub_header = R.id.fs_sub_header;
		
		public static final int promo_square_image = R.id.promo_square_image;
		
		public static final int promo_square_text = R.id.promo_square_text;
	}
	/**
	 * String resource ids.
	 */
	public static final class string {
		/**
		 * The class is named string in lower case, the same as the matching class in R.
		 */
		public static final int facebook_redirect_url = R.string.facebook_redirect_url;
	}
}
