/*
 * Holds a flat table of public static int constants that other code reads by name. Most get their
 * value where they are declared, so they are compile-time constants. Ten are blank finals whose
 * values are set in the static block at the end. There are no methods and no other state, so the
 * only ordering is that the class is initialized once, on first use.
 */
package de.jalralor.colorpicker;

/**
 * Every member is static and the class is final, so its values are reached through the class name
 * and it cannot be subclassed.
 */
public final class ResourceIds {
    /**
     * A static final int with a literal initializer is a constant expression. Javac copies its
     * value into each class that uses it, so changing a number here only takes effect in callers
     * after they are recompiled.
     */
    public static final int action0 = 2131689607;
    public static final int action_bar = 2131689537;
    public static final int action_bar_activity_content = 2131689472;
    public static final int action_bar_container = 2131689536;
    public static final int action_bar_root = 2131689532;
    public static final int action_bar_spinner = 2131689473;
    public static final int action_bar_subtitle = 2131689506;
    public static final int action_bar_title = 2131689505;
    public static final int action_context_bar = 2131689538;
    public static final int action_divider = 2131689611;
    public static final int action_menu_divider = 2131689474;
    public static final int action_menu_presenter = 2131689475;
    public static final int action_mode_bar = 2131689534;
    public static final int action_mode_bar_stub = 2131689533;
    public static final int action_mode_close_button = 2131689507;
    public static final int activity_chooser_view_content = 2131689508;
    public static final int alertTitle = 2131689520;
    public static final int always = 2131689499;
    public static final int beginning = 2131689496;
    public static final int btn_content = 2131689590;
    /**
     * Declared without a value, so it is not a constant expression. Callers read it at run time
     * instead of copying it, and it cannot serve as a switch case label. Its value is assigned by
     * the first statement of the static block.
     */
    public static final int btn_no;
    public static final int btn_yes;
    public static final int buttonPanel = 2131689515;
    public static final int cancel_action = 2131689608;
    public static final int checkbox = 2131689529;
    public static final int chronometer = 2131689614;
    public static final int collapseActionView = 2131689500;
    public static final int contentPanel = 2131689521;
    public static final int cursor;
    public static final int custom = 2131689527;
    public static final int customPanel = 2131689526;
    public static final int decor_content_parent = 2131689535;
    public static final int default_activity_button = 2131689511;
    public static final int disableHome = 2131689484;
    public static final int edit_query = 2131689539;
    public static final int end = 2131689497;
    public static final int end_padder = 2131689619;
    public static final int expand_activities_button = 2131689509;
    public static final int expanded_menu = 2131689528;
    public static final int home = 2131689476;
    public static final int homeAsUp = 2131689485;
    public static final int icon = 2131689513;
    public static final int ifRoom = 2131689501;
    public static final int image = 2131689510;
    public static final int info = 2131689618;
    public static final int line1 = 2131689612;
    public static final int line3 = 2131689616;
    public static final int listMode = 2131689481;
    public static final int list_item = 2131689512;
    public static final int media_actions = 2131689610;
    public static final int middle = 2131689498;
    /**
     * Blank final set by the static block. The neighbouring multiColorSelector has an inline value
     * and stays a compile-time constant, so the two behave differently when callers are
     * recompiled.
     */
    public static final int multiColorCheckBox;
    public static final int multiColorSelector = 2131689588;
    public static final int multiply = 2131689491;
    public static final int never = 2131689502;
    public static final int newColor;
    public static final int none = 2131689486;
    public static final int normal = 2131689482;
    public static final int parentPanel = 2131689517;
    public static final int prevColor;
    public static final int progress_circular = 2131689477;
    public static final int progress_horizontal = 2131689478;
    public static final int radio = 2131689531;
    public static final int screen = 2131689492;
    public static final int scrollIndicatorDown = 2131689525;
    public static final int scrollIndicatorUp = 2131689522;
    public static final int scrollView = 2131689523;
    public static final int search_badge = 2131689541;
    public static final int search_bar = 2131689540;
    public static final int search_button = 2131689542;
    public static final int search_close_btn = 2131689547;
    public static final int search_edit_frame = 2131689543;
    public static final int search_go_btn = 2131689549;
    public static final int search_mag_icon = 2131689544;
    public static final int search_plate = 2131689545;
    public static final int search_src_text = 2131689546;
    public static final int search_voice_btn = 2131689550;
    public static final int select_dialog_listview = 2131689551;
    public static final int shortcut = 2131689530;
    public static final int showCustom = 2131689487;
    public static final int showHome = 2131689488;
    public static final int showTitle = 2131689489;
    public static final int spacer = 2131689516;
    public static final int split_action_bar = 2131689479;
    public static final int src_atop = 2131689493;
    public static final int src_in = 2131689494;
    public static final int src_over = 2131689495;
    public static final int state = 2131689585;
    public static final int status_bar_latest_event_content = 2131689609;
    public static final int submit_area = 2131689548;
    public static final int tabMode = 2131689483;
    public static final int target;
    public static final int text = 2131689617;
    public static final int text2 = 2131689615;
    public static final int textSpacerNoButtons = 2131689524;
    public static final int time = 2131689613;
    public static final int title = 2131689514;
    public static final int title_template = 2131689519;
    public static final int topPanel = 2131689518;
    public static final int up = 2131689480;
    public static final int useLogo = 2131689490;
    public static final int view = 2131689593;
    /**
     * viewContainer, viewHue and viewSatBri are the last three blank finals, and all three get
     * their values together at the end of the static block.
     */
    public static final int viewContainer;
    public static final int viewHue;
    public static final int viewSatBri;
    public static final int withText = 2131689503;
    /**
     * The literal values here all lie between 2131689472 and 2131689619. Each is below
     * Integer.MAX_VALUE, so all of them fit an int without overflow.
     */
    public static final int wrap_content = 2131689504;

    static {
        // Runs once, when the class is first initialized. Java requires each blank final to be
        // assigned exactly once here, so dropping or repeating a line is a compile error. No
        // assignment reads another field, so their order does not matter.
        btn_no = 2131689591;
        btn_yes = 2131689592;
        cursor = 2131689583;
        multiColorCheckBox = 2131689589;
        newColor = 2131689587;
        prevColor = 2131689586;
        target = 2131689584;
        viewContainer = 2131689580;
        viewHue = 2131689582;
        viewSatBri = 2131689581;
    }
}
