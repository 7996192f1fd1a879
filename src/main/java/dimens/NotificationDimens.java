/*
 * Collects fixed int identifiers for notification layout sizes, paddings and icon bounds, plus
 * compat button insets, paddings and corner values, for code that looks up dimensions by these
 * ids.
 */
package dimens;

public final class NotificationDimens {
    /**
     * Unlike the other fields, default_gap is a blank final assigned in the static block, so it is
     * not a compile-time constant and reads of it are not inlined into callers.
     */
    public static final int default_gap;

    /**
     * Fields initialized inline are constant expressions, so their values are copied into callers
     * at compile time, and changing one means recompiling those callers.
     */
    public static final int notification_action_icon_size = 2131100049;

    public static final int notification_action_text_size = 2131100050;

    public static final int notification_big_circle_margin = 2131100051;

    public static final int notification_content_margin_start = 2131100052;

    public static final int notification_large_icon_width = 2131100054;

    public static final int notification_large_icon_height = 2131100053;

    public static final int notification_main_column_padding_top = 2131100055;

    public static final int notification_media_narrow_margin = 2131100056;

    public static final int notification_right_icon_size = 2131100057;

    public static final int notification_right_side_padding_top = 2131100058;

    public static final int notification_small_icon_background_padding = 2131100059;

    public static final int notification_small_icon_size_as_large = 2131100060;

    public static final int notification_subtext_size = 2131100061;

    public static final int notification_top_pad = 2131100062;

    public static final int notification_top_pad_large_text = 2131100063;

    public static final int compat_notification_large_icon_max_height = 2131099747;

    public static final int compat_notification_large_icon_max_width = 2131099748;

    public static final int compat_button_inset_vertical_material = 2131099743;

    public static final int compat_button_inset_horizontal_material = 2131099742;

    public static final int compat_button_padding_vertical_material = 2131099745;

    public static final int compat_button_padding_horizontal_material = 2131099744;

    public static final int compat_control_corner_material = 2131099746;

    static {
        // Runs once when the class is initialized, before any read of default_gap.
        default_gap = 2131099750;
    }

}
