/*
 * Holds integer identifiers as public static final fields, grouped into StringIds and XmlIds,
 * which other code reads by name. Most fields are initialized with literals and so are constant
 * variables. app_directory_name, default_config and raltatia_logo are instead assigned in static
 * initializers, which changes how Java treats them for the classes that read them.
 */
package com.raltatia.datacollection;

public final class AppResources {

    /**
     * Fields are declared in alphabetical order and their values rise in the same order, though
     * not always by one: app_name is 2131755090 and the next field holds 2131755124.
     */
    public static final class StringIds {
        /**
         * As a constant variable, its value is fixed into each class that uses it when that class
         * is compiled, so changing a value here does not reach existing callers until they are
         * recompiled too.
         */
        public static final int abc_action_bar_home_description = 2131755013;
        public static final int abc_action_bar_home_description_format = 2131755014;
        public static final int abc_action_bar_home_subtitle_description_format = 2131755015;
        public static final int abc_action_bar_up_description = 2131755016;
        public static final int abc_action_menu_overflow_description = 2131755017;
        public static final int abc_action_mode_done = 2131755018;
        public static final int abc_activity_chooser_view_see_all = 2131755019;
        public static final int abc_activitychooserview_choose_application = 2131755020;
        public static final int abc_capital_off = 2131755021;
        public static final int abc_capital_on = 2131755022;
        public static final int abc_font_family_body_1_material = 2131755023;
        public static final int abc_font_family_body_2_material = 2131755024;
        public static final int abc_font_family_button_material = 2131755025;
        public static final int abc_font_family_caption_material = 2131755026;
        public static final int abc_font_family_display_1_material = 2131755027;
        public static final int abc_font_family_display_2_material = 2131755028;
        public static final int abc_font_family_display_3_material = 2131755029;
        public static final int abc_font_family_display_4_material = 2131755030;
        public static final int abc_font_family_headline_material = 2131755031;
        public static final int abc_font_family_menu_material = 2131755032;
        public static final int abc_font_family_subhead_material = 2131755033;
        public static final int abc_font_family_title_material = 2131755034;
        public static final int abc_search_hint = 2131755035;
        public static final int abc_searchview_description_clear = 2131755036;
        public static final int abc_searchview_description_query = 2131755037;
        public static final int abc_searchview_description_search = 2131755038;
        public static final int abc_searchview_description_submit = 2131755039;
        public static final int abc_searchview_description_voice = 2131755040;
        public static final int abc_shareactionprovider_share_with = 2131755041;
        public static final int abc_shareactionprovider_share_with_application = 2131755042;
        public static final int abc_toolbar_collapse_description = 2131755043;
        /**
         * A blank final must be assigned exactly once before StringIds finishes initializing, here
         * in the static block below, and the compiler rejects a second assignment or a missing
         * one. Unlike a read of the literal fields, a read of this field from another class
         * triggers that initialization.
         */
        public static final int app_directory_name;
        public static final int app_name = 2131755090;
        public static final int common_google_play_services_enable_button = 2131755124;
        public static final int common_google_play_services_enable_text = 2131755125;
        public static final int common_google_play_services_enable_title = 2131755126;
        public static final int common_google_play_services_install_button = 2131755127;
        public static final int common_google_play_services_install_text_phone = 2131755128;
        public static final int common_google_play_services_install_text_tablet = 2131755129;
        public static final int common_google_play_services_install_title = 2131755130;
        public static final int common_google_play_services_notification_ticker = 2131755135;
        public static final int common_google_play_services_unknown_issue = 2131755142;
        public static final int common_google_play_services_unsupported_text = 2131755143;
        public static final int common_google_play_services_unsupported_title = 2131755144;
        public static final int common_google_play_services_update_button = 2131755145;
        public static final int common_google_play_services_update_text = 2131755146;
        public static final int common_google_play_services_update_title = 2131755147;
        public static final int common_google_play_services_updating_text = 2131755148;
        public static final int common_google_play_services_updating_title = 2131755149;
        public static final int common_google_play_services_wear_update_text = 2131755150;
        public static final int common_open_on_phone = 2131755151;
        public static final int common_signin_button_text = 2131755152;
        public static final int common_signin_button_text_long = 2131755153;
        public static final int exo_controls_fastforward_description = 2131755197;
        public static final int exo_controls_next_description = 2131755198;
        public static final int exo_controls_pause_description = 2131755199;
        public static final int exo_controls_play_description = 2131755200;
        public static final int exo_controls_previous_description = 2131755201;
        public static final int exo_controls_repeat_all_description = 2131755202;
        public static final int exo_controls_repeat_off_description = 2131755203;
        public static final int exo_controls_repeat_one_description = 2131755204;
        public static final int exo_controls_rewind_description = 2131755205;
        public static final int exo_controls_shuffle_description = 2131755206;
        public static final int exo_controls_stop_description = 2131755207;
        public static final int place_autocomplete_clear_button = 2131755345;
        public static final int place_autocomplete_search_hint = 2131755346;
        public static final int search_menu_title = 2131755369;
        public static final int status_bar_notification_info_overflow = 2131755391;

        static {
            // Runs once when StringIds is initialized, and the JVM completes it before any other
            // class can read the field.
            app_directory_name = 2131755089;
        }
    }

    /**
     * Follows the same pattern as StringIds, with two of its three fields set in the static block.
     */
    public static final class XmlIds {
        /**
         * As with app_directory_name, this field and raltatia_logo are assigned in the static
         * block. They are read at run time rather than copied into callers, and they cannot serve
         * as case labels. gtm_analytics is a constant and is copied.
         */
        public static final int default_config;
        /**
         * A read of this field from another class does not trigger XmlIds initialization, unlike a
         * read of default_config or raltatia_logo.
         */
        public static final int gtm_analytics = 2131689473;
        public static final int raltatia_logo;

        static {
            // These are the only assignments to the two blank finals; giving either one an
            // initializer with the same literal would make it a constant variable instead.
            default_config = 2131689472;
            raltatia_logo = 2131689474;
        }
    }
}
