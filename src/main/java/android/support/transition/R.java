package android.support.transition;

public final class R
{
  
  public static final class id
  {
    public static final int action_container = 2131230734;
    public static final int action_divider = 2131230736;
    public static final int action_image = 2131230737;
    public static final int action_text = 2131230744;
    public static final int actions = 2131230745;
    public static final int async = 2131230752;
    public static final int blocking = 2131230756;
    public static final int chronometer = 2131230766;
    public static final int forever = 2131230820;
    public static final int ghost_view = 2131230821;
    public static final int icon = 2131230825;
    public static final int icon_group = 2131230826;
    public static final int info = 2131230830;
    public static final int italic = 2131230832;
    public static final int line1 = 2131230836;
    public static final int line3 = 2131230837;
    public static final int normal = 2131230858;
    public static final int notification_background = 2131230859;
    public static final int notification_main_column = 2131230860;
    public static final int notification_main_column_container = 2131230861;
    public static final int parent_matrix = 2131230868;
    public static final int right_icon = 2131230878;
    public static final int right_side = 2131230879;
    public static final int save_image_matrix = 2131230880;
    public static final int save_non_transition_alpha = 2131230881;
    public static final int save_scale_type = 2131230882;
    public static final int tag_transition_group = 2131230924;
    public static final int text = 2131230925;
    public static final int text2 = 2131230926;
    public static final int time = 2131230935;
    public static final int title = 2131230936;
    public static final int transition_current_scene = 2131230944;
    public static final int transition_layout_save = 2131230945;
    public static final int transition_position = 2131230946;
    public static final int transition_scene_layoutid_cache = 2131230947;
    public static final int transition_transform = 2131230948;
  }
}
