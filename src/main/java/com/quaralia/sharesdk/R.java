package com.quaralia.sharesdk;

public final class R {
	public static final class drawable {
		public static final int ssdk_auth_title_back = 2130837931;
		public static final int ssdk_oks_ptr_ptr = 2130837978;
		public static final int ssdk_back_arr = 2130837932;
		public static final int ssdk_title_div = 2130837979;
		public static final int ssdk_logo = 2130837933;
		
		public static final int ssdk_oks_classic_platform_cell_back = 2130837959;
		public static final int ssdk_oks_classic_progressbar = 2130837961;
		public static final int ssdk_oks_classic_platfrom_cell_back_nor = 2130838014;
		public static final int ssdk_oks_classic_platfrom_cell_back_sel = 2130838015;
		
		public static final int ssdk_oks_classic_check_default = 2130837938;
		public static final int ssdk_oks_classic_check_checked = 2130837937;
		
		/*分享平台*/
		public static final int ssdk_oks_classic_shortmessage = 2130837965;
		public static final int ssdk_oks_classic_bluetooth = 2130837936;
		public static final int ssdk_oks_classic_dropbox = 2130837940;
		public static final int ssdk_oks_classic_email = 2130837941;
		public static final int ssdk_oks_classic_flickr = 2130837945;
		public static final int ssdk_oks_classic_douban = 2130837939;
		public static final int ssdk_oks_classic_evernote = 2130837942;
		public static final int ssdk_oks_classic_facebook = 2130837943;
		public static final int ssdk_oks_classic_alipay = 2130837934;
		public static final int ssdk_oks_classic_alipaymoments = 2130837935;
		public static final int ssdk_oks_classic_foursquare = 2130837946;
		public static final int ssdk_oks_classic_googleplus = 2130837947;
		public static final int ssdk_oks_classic_instagram = 2130837948;
		public static final int ssdk_oks_classic_instapaper = 2130837949;
		public static final int ssdk_oks_classic_kaixin = 2130837950;
		public static final int ssdk_oks_classic_kakaostory = 2130837951;
		public static final int ssdk_oks_classic_kakaotalk = 2130837952;
		public static final int ssdk_oks_classic_laiwang = 2130837953;
		public static final int ssdk_oks_classic_laiwangmoments = 2130837954;
		public static final int ssdk_oks_classic_facebookmessenger = 2130837944;
		public static final int ssdk_oks_classic_line = 2130837955;
		public static final int ssdk_oks_classic_linkedin = 2130837956;
		public static final int ssdk_oks_classic_mingdao = 2130837957;
		public static final int ssdk_oks_classic_pinterest = 2130837958;
		public static final int ssdk_oks_classic_pocket = 2130837960;
		public static final int ssdk_oks_classic_qq = 2130837962;
		public static final int ssdk_oks_classic_qzone = 2130837963;
		public static final int ssdk_oks_classic_renren = 2130837964;
		public static final int ssdk_oks_classic_sinaweibo = 2130837966;
		public static final int ssdk_oks_classic_tencentweibo = 2130837967;
		public static final int ssdk_oks_classic_tumblr = 2130837968;
		public static final int ssdk_oks_classic_twitter = 2130837969;
		public static final int ssdk_oks_classic_vkontakte = 2130837970;
		public static final int ssdk_oks_classic_wechat = 2130837971;
		public static final int ssdk_oks_classic_wechatfavorite = 2130837972;
		public static final int ssdk_oks_classic_wechatmoments = 2130837973;
		public static final int ssdk_oks_classic_whatsapp = 2130837974;
		public static final int ssdk_oks_classic_yixin = 2130837975;
		public static final int ssdk_oks_classic_yixinmoments = 2130837976;
		public static final int ssdk_oks_classic_youdao = 2130837977;
	}

	public static final class string {
		public static final int ssdk_alipay = 2131165237;
		public static final int ssdk_alipaymoments = 2131165239;
		public static final int ssdk_bluetooth = 2131165240;
		public static final int ssdk_douban = 2131165241;
		public static final int ssdk_dropbox = 2131165242;
		public static final int ssdk_email = 2131165243;
		public static final int ssdk_evernote = 2131165244;
		public static final int ssdk_facebook = 2131165245;
		public static final int ssdk_oks_cancel = 2131165275;
		public static final int ssdk_oks_confirm = 2131165276;
		public static final int ssdk_oks_share = 2131165282;
		public static final int ssdk_oks_share_canceled = 2131165283;
		public static final int ssdk_oks_share_completed = 2131165284;
		public static final int ssdk_oks_share_failed = 2131165285;
		public static final int ssdk_oks_sharing = 2131165286;
		public static final int ssdk_flickr = 2131165248;
		public static final int ssdk_foursquare = 2131165249;
		
		public static final int ssdk_googleplus = 2131165251;
		public static final int ssdk_instagram = 2131165252;
		public static final int ssdk_instapaper = 2131165256;
		public static final int ssdk_instapaper_email = 2131165257;
		public static final int ssdk_instapaper_login = 2131165258;
		public static final int ssdk_instapaper_logining = 2131165259;
		public static final int ssdk_instapaper_pwd = 2131165260;
		public static final int ssdk_kaixin = 2131165261;
		public static final int ssdk_kakaostory = 2131165262;
		public static final int ssdk_facebookmessenger = 2131165246;
		public static final int ssdk_laiwang = 2131165266;
		public static final int ssdk_laiwangmoments = 2131165268;
		public static final int ssdk_line = 2131165269;
		public static final int ssdk_linkedin = 2131165271;
		public static final int ssdk_mingdao = 2131165272;
		
		public static final int ssdk_pinterest = 2131165287;
		public static final int ssdk_plurk = 2131165289;
		public static final int ssdk_pocket = 2131165290;
		public static final int ssdk_qq = 2131165291;
		public static final int ssdk_qzone = 2131165293;
		public static final int ssdk_renren = 2131165294;
		
		public static final int ssdk_shortmessage = 2131165301;
		public static final int ssdk_sinaweibo = 2131165302;
		public static final int ssdk_sohumicroblog = 2131165303;
		public static final int ssdk_sohusuishenkan = 2131165304;
		public static final int ssdk_tencentweibo = 2131165305;
		public static final int ssdk_tumblr = 2131165306;
		public static final int ssdk_twitter = 2131165307;
		
		public static final int ssdk_vkontakte = 2131165309;
		public static final int ssdk_website = 2131165310;
		public static final int ssdk_wechat = 2131165311;
		public static final int ssdk_wechatfavorite = 2131165313;
		public static final int ssdk_wechatmoments = 2131165314;
		
		public static final int ssdk_whatsapp = 2131165317;
		public static final int ssdk_yixin = 2131165319;
		public static final int ssdk_yixinmoments = 2131165321;
		public static final int ssdk_youdao = 2131165322;
		public static final int ssdk_oks_pull_to_refresh = 2131165279;
		public static final int ssdk_oks_multi_share = 2131165278;
		public static final int ssdk_oks_contacts = 2131165277;
		public static final int ssdk_oks_refreshing = 2131165280;
		public static final int ssdk_oks_release_to_refresh = 2131165281;
		public static final int ssdk_line_client_inavailable = 2131165270;
		public static final int ssdk_alipay_client_inavailable = 2131165238;
		public static final int ssdk_instagram_client_inavailable = 2131165253;
		public static final int ssdk_facebookmessenger_client_inavailable = 2131165247;
		public static final int ssdk_kakaotalk = 2131165264;
		public static final int ssdk_kakaotalk_client_inavailable = 2131165265;
		public static final int ssdk_kakaostory_client_inavailable = 2131165263;
		public static final int ssdk_laiwang_client_inavailable = 2131165267;
		
		public static final int ssdk_pinterest_client_inavailable = 2131165288;
		
		
		public static final int ssdk_whatsapp_client_inavailable = 2131165318;
		public static final int ssdk_wechat_client_inavailable = 2131165312;
		public static final int ssdk_yixin_client_inavailable = 2131165320;
		public static final int ssdk_google_plus_client_inavailable = 2131165250;
		public static final int ssdk_qq_client_inavailable = 2131165292;
		public static final int ssdk_share_to_facebook = 2131165295;
		public static final int ssdk_share_to_qzone = 2131165299;
		public static final int ssdk_share_to_qq = 2131165298;
		public static final int ssdk_neteasemicroblog = 2131165274;
		public static final int ssdk_share_to_googleplus = 2131165296;
		public static final int ssdk_instapager_email_or_password_incorrect = 2131165254;
		public static final int ssdk_share_to_qzone_default = 2131165300;
		public static final int ssdk_share_to_mingdao = 2131165297;
		public static final int ssdk_mingdao_share_content = 2131165273;
		public static final int ssdk_weibo_upload_content =  2131165316;
		public static final int ssdk_instapager_login_html =  2131165255;
		public static final int ssdk_use_login_button = 2131165308;
		public static final int ssdk_weibo_oauth_regiseter = 2131165315;
	}
}
