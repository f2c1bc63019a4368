/*
 * Looks up an avalanche risk colour from the danger level, the exposure and a slope angle. The
 * angle is first reduced to one of five columns, then the exposure picks one of two 4x5 tables
 * whose rows are indexed by the danger level's ordinal.
 */
package de.galrira.mammutsafetyapp.mainscreens.riskcheck;

public class RiskcheckResultHelper {

    /**
     * Lower bounds of the slope columns; an angle must strictly exceed a bound to reach its
     * column.
     */
    private static final int[] SLOPE_DEGREE_CATEGORIES = {27, 30, 33, 36, 39};

    /**
     * Rows follow RiskLevel order and columns the slope categories, so both tables need four rows
     * of five entries.
     */
    private static final AvalancheRisk[][] GOOD_EXPOSITION_RESULTS = {
            {AvalancheRisk.GREEN,       AvalancheRisk.GREEN,    AvalancheRisk.GREEN,    AvalancheRisk.GREEN,    AvalancheRisk.GREEN},
            {AvalancheRisk.GREEN,       AvalancheRisk.GREEN,    AvalancheRisk.GREEN,    AvalancheRisk.YELLOW,   AvalancheRisk.YELLOW},
            {AvalancheRisk.GREEN,       AvalancheRisk.YELLOW,   AvalancheRisk.YELLOW,   AvalancheRisk.ORANGE,   AvalancheRisk.RED},
            {AvalancheRisk.ORANGE,      AvalancheRisk.RED,      AvalancheRisk.RED,      AvalancheRisk.RED,      AvalancheRisk.RED}
    };

    private static final AvalancheRisk[][] BAD_EXPOSITION_RESULTS = {
            {AvalancheRisk.GREEN,       AvalancheRisk.GREEN,    AvalancheRisk.YELLOW,   AvalancheRisk.YELLOW,   AvalancheRisk.ORANGE},
            {AvalancheRisk.GREEN,       AvalancheRisk.YELLOW,   AvalancheRisk.YELLOW,   AvalancheRisk.ORANGE,   AvalancheRisk.RED},
            {AvalancheRisk.GREEN,       AvalancheRisk.ORANGE,   AvalancheRisk.RED,      AvalancheRisk.RED,      AvalancheRisk.RED},
            {AvalancheRisk.ORANGE,      AvalancheRisk.RED,      AvalancheRisk.RED,      AvalancheRisk.RED,      AvalancheRisk.RED}
    };

    public static AvalancheRisk getResult(RiskLevel riskLevel, Exposure exposure, double slopeAngle) {
        AvalancheRisk resultRisk = null;

        int slopeAngleCategory = getSlopeAngleCategoryFromAngle(slopeAngle);

        switch (exposure) {
            case GOOD:
                // Example: LEVEL_3 with GOOD exposure at 37 degrees gives row 2, column 3, which
                // is ORANGE.
                resultRisk = GOOD_EXPOSITION_RESULTS[riskLevel.ordinal()][slopeAngleCategory];
                break;

            case BAD:
                // The same inputs with BAD exposure give row 2, column 3 here, which is RED.
                resultRisk = BAD_EXPOSITION_RESULTS[riskLevel.ordinal()][slopeAngleCategory];
                break;
        }
        return resultRisk;
    }

    private static int getSlopeAngleCategoryFromAngle(double slopeAngle) {
        int slopeAngleCategory = 0;

        // Keeps the last index whose bound is exceeded: 34 passes 27, 30 and 33 and yields 2,
        // anything at or below 30 yields 0, and anything above 39 yields 4.
        for (int i = 0; i < SLOPE_DEGREE_CATEGORIES.length; i++) {
            if (slopeAngle > SLOPE_DEGREE_CATEGORIES[i]) {
                slopeAngleCategory = i;
            }
        }
        return slopeAngleCategory;
    }

    /**
     * Ordinals 0 to 3 match the stored danger-level progress and the table rows.
     */
    public enum RiskLevel {
        LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4

    }

    public enum Exposure {
        GOOD, BAD
    }

    public enum AvalancheRisk {
        GREEN, YELLOW, ORANGE, RED
    }
}
