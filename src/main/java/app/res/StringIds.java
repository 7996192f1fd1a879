/*
 * Holds int constants for strings, mixing inline constant variables with blank finals set in the
 * static block. Values run consecutively from 2131689635 through abc_toolbar_collapse_description
 * at 2131689661, 27 fields for 27 values, then jump to 2131689796.
 */
package app.res;

public final class StringIds
{
	public static final int	abc_action_bar_home_description = 2131689635;
	/**
	 * Assigned 2131689636 in the static block, between the inline values on either side.
	 */
	public static final int	abc_action_bar_up_description;
	public static final int	abc_action_menu_overflow_description = 2131689637;
	public static final int	abc_action_mode_done = 2131689638;
	public static final int	abc_activity_chooser_view_see_all;
	public static final int	abc_activitychooserview_choose_application;
	public static final int	abc_capital_off;
	public static final int	abc_capital_on;
	public static final int	abc_menu_alt_shortcut_label;
	public static final int	abc_menu_ctrl_shortcut_label;
	public static final int	abc_menu_delete_shortcut_label;
	public static final int	abc_menu_enter_shortcut_label;
	public static final int	abc_menu_function_shortcut_label;
	public static final int	abc_menu_meta_shortcut_label;
	public static final int	abc_menu_shift_shortcut_label;
	public static final int	abc_menu_space_shortcut_label;
	public static final int	abc_menu_sym_shortcut_label;
	public static final int	abc_prepend_shortcut_label;
	public static final int	abc_search_hint = 2131689653;
	public static final int	abc_searchview_description_clear = 2131689654;
	public static final int	abc_searchview_description_query = 2131689655;
	/**
	 * The only blank final among the searchview descriptions; its 2131689656 fills the gap between
	 * _query and _submit.
	 */
	public static final int	abc_searchview_description_search;
	public static final int	abc_searchview_description_submit = 2131689657;
	public static final int	abc_searchview_description_voice = 2131689658;
	public static final int	abc_shareactionprovider_share_with = 2131689659;
	public static final int	abc_shareactionprovider_share_with_application = 2131689660;
	public static final int	abc_toolbar_collapse_description = 2131689661;
	/**
	 * Jumps to 2131689796 after 2131689661; the last two fields are consecutive.
	 */
	public static final int	search_menu_title = 2131689796;
	public static final int	status_bar_notification_info_overflow = 2131689797;

	/**
	 * Assigns the 16 blank finals once, at class initialization, each exactly once as the compiler
	 * requires.
	 */
	static
	{

		abc_action_bar_up_description = 2131689636;
		abc_activity_chooser_view_see_all = 2131689639;
		abc_activitychooserview_choose_application = 2131689640;
		abc_capital_off = 2131689641;
		abc_capital_on = 2131689642;
		abc_menu_alt_shortcut_label = 2131689643;
		abc_menu_ctrl_shortcut_label = 2131689644;
		abc_menu_delete_shortcut_label = 2131689645;
		abc_menu_enter_shortcut_label = 2131689646;
		abc_menu_function_shortcut_label = 2131689647;
		abc_menu_meta_shortcut_label = 2131689648;
		abc_menu_shift_shortcut_label = 2131689649;
		abc_menu_space_shortcut_label = 2131689650;
		abc_menu_sym_shortcut_label = 2131689651;
		abc_prepend_shortcut_label = 2131689652;
		abc_searchview_description_search = 2131689656;
	}
}
