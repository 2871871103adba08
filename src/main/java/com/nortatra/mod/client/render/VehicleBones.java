package com.nortatra.mod.client.render;

/**
 * The bone naming contract between the vehicle models and the renderer. A bone that is
 * missing or misnamed simply does not animate.
 *
 * A bone may carry a render class after the separator, e.g. wheel_fl__paint: the paint class
 * is drawn in the vehicle's paint colour, em glows while the engine runs, and the lamp
 * classes light up with the vehicle's lamp state. A render class the renderer does not know
 * leaves the bone as it is.
 */
public final class VehicleBones {

    /** Separates a bone's name from its render class: wheel_fl__paint is drawn paint-coloured. */
    public static final String SEPARATOR = "__";

    /**
     * Render classes are compared exactly against the text after the separator, so case counts.
     */
    public static final String PAINT = "paint";
    public static final String GLASS = "glass";
    public static final String GLOW = "em";
    public static final String HEADLIGHT = "lh";
    public static final String TAILLIGHT = "lt";
    public static final String BRAKE_LIGHT = "lb";
    public static final String REVERSE_LIGHT = "lr";
    public static final String INDICATOR_LEFT = "lil";
    public static final String INDICATOR_RIGHT = "lir";

    /**
     * Order matters. The model reads these as suspension corners 0 to 3, and only the first two
     * take steering.
     */
    public static final String[] WHEELS = {"wheel_fl", "wheel_fr", "wheel_rl", "wheel_rr"};

    /** Single-track vehicles use a front and a rear wheel. */
    public static final String[] SINGLE_TRACK_WHEELS = {"wheel_f", "wheel_r"};

    /** The spin bone under a wheel; optional - without it, the spin goes on the wheel itself. */
    public static final String SPIN_SUFFIX = "_spin";

    public static final String BODY = "body";

    public static final String STEERING_WHEEL = "steering_wheel";
    public static final String HANDLEBARS = "handlebars";

    public static final String NEEDLE_SPEED = "needle_speed";
    public static final String NEEDLE_RPM = "needle_rpm";

    public static final String FORK = "fork";

    public static final String RIDER_LEAN = "rider_lean";

    private VehicleBones() {}

    /**
     * The render class named by a bone, or null for an undecorated part. The render class is
     * everything after the first separator.
     */
    public static String renderClass(String boneName) {
        // Only the first separator counts: "a__b__c" gives the class "b__c", which matches no
        // known class and leaves the bone as it is. A trailing "wheel_fl__" gives an empty class,
        // not null.
        int seam = boneName.indexOf(SEPARATOR);
        return seam < 0 ? null : boneName.substring(seam + SEPARATOR.length());
    }
}
