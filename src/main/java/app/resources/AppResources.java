/*
 * Holds integer identifiers for attributes, colors, dimensions, drawables, view ids, integers,
 * layouts, strings and styles, with each kind in its own nested holder class. No code here does
 * any work; callers read the static fields and pass them wherever an identifier is expected.
 * StyleableIds also pairs arrays of attribute identifiers with index constants, so a value looked
 * up through one of those arrays is read back at the position its index constant names. A few
 * fields are assigned in static initializers rather than where they are declared, and this changes
 * how other classes can use them.
 */
package app.resources;

/**
 * Every nested class here has a private constructor, so only the static fields are ever used and
 * no instance exists.
 */
public final class AppResources {

    private AppResources() {
        // Prevent instantiation
    }

    /**
     * A field given a literal at its declaration is a compile-time constant, and Java copies its
     * value into each class that reads it, so a changed value reaches that class only after it is
     * recompiled.
     */
    public static final class AttrIds {
        /**
         * The same number is the fourth entry of StyleableIds.colorAttrs, so colorAttrsIndex3
         * reads this attribute from a lookup made with that array.
         */
        public static final int actionBarSize = 2130968625;
        /**
         * Several of these values appear again inside the StyleableIds arrays, which repeat the
         * numbers as literals, so changing a value here leaves those arrays unchanged and they
         * must be edited to match.
         */
        public static final int attr_7f040189 = 2130968969;
        /**
         * This field is declared blank and set in the static block below, so it is not a
         * compile-time constant: readers fetch it at run time, and it cannot be used as a case
         * label in a switch.
         */
        public static final int colorPrimary;
        public static final int attr_7f04018b = 2130968971;
        public static final int attr_7f04018c = 2130968972;
        public static final int attr_7f04018d = 2130968973;
        public static final int attr_7f04018e = 2130968974;
        public static final int attr_7f04018f = 2130968975;
        public static final int attr_7f040190 = 2130968976;
        public static final int attr_7f040192 = 2130968978;
        public static final int attr_7f040193 = 2130968979;
        public static final int attr_7f040194 = 2130968980;
        public static final int attr_7f0401e6 = 2130969062;
        public static final int attr_7f0401f0 = 2130969072;
        public static final int attr_7f0401f1 = 2130969073;
        public static final int attr_7f0401f2 = 2130969074;
        public static final int attr_7f04021f = 2130969119;
        public static final int attr_7f040228 = 2130969128;
        public static final int attr_7f040229 = 2130969129;
        public static final int attr_7f040324 = 2130969380;
        public static final int attr_7f0403b8 = 2130969528;

        static {
            // This runs once, when AttrIds is first initialized; as a blank final field,
            // colorPrimary must be assigned exactly once here or the class does not compile.
            colorPrimary = 2130968817;
        }

        private AttrIds() {
            // Prevent instantiation
        }
    }

    /**
     * Each of these four fields is a compile-time constant like those in AttrIds, so users of
     * these fields hold copies of the values.
     */
    public static final class ColorIds {
        public static final int colorAccent = 2131099850;
        public static final int colorBackground = 2131099851;
        public static final int colorDivider = 2131099866;
        public static final int colorSurface = 2131099868;

        private ColorIds() {
            // Prevent instantiation
        }
    }

    /**
     * The three padding fields hold the three values just below the first dimen_ run, so each
     * field is a distinct identifier and the values do not describe sizes in relation to one
     * another.
     */
    public static final class DimenIds {
        public static final int dimen_7f07005e = 2131165278;
        public static final int dimen_7f07005f = 2131165279;
        public static final int dimen_7f070060 = 2131165280;
        public static final int dimen_7f070061 = 2131165281;
        public static final int dimen_7f070188 = 2131165576;
        public static final int dimen_7f070189 = 2131165577;
        public static final int dimen_7f07018a = 2131165578;
        public static final int dimen_7f07018b = 2131165579;
        public static final int dimen_7f07018c = 2131165580;
        public static final int dimen_7f07018d = 2131165581;
        public static final int dimen_7f07018e = 2131165582;
        public static final int dimen_7f07018f = 2131165583;
        public static final int dimen_7f070190 = 2131165584;
        public static final int dimen_7f070191 = 2131165585;
        public static final int dimen_7f070192 = 2131165586;
        public static final int dimen_7f070193 = 2131165587;
        public static final int dimen_7f070194 = 2131165588;
        public static final int dimen_7f070195 = 2131165589;
        public static final int dimen_7f070196 = 2131165590;
        public static final int paddingSmall = 2131165275;
        public static final int paddingMedium = 2131165276;
        public static final int paddingLarge = 2131165277;

        private DimenIds() {
            // Prevent instantiation
        }
    }

    public static final class DrawableIds {
        public static final int drawable_7f0800ac = 2131230892;
        public static final int drawable_7f0800ad = 2131230893;
        public static final int drawable_7f0800ae = 2131230894;
        public static final int drawable_7f0800af = 2131230895;
        public static final int drawable_7f0800b0 = 2131230896;
        public static final int drawable_7f0800b1 = 2131230897;
        public static final int drawable_7f0800b2 = 2131230898;
        public static final int drawable_7f0800b3 = 2131230899;
        public static final int drawable_7f0800b4 = 2131230900;
        public static final int drawable_7f0800b5 = 2131230901;
        public static final int drawable_7f0800b6 = 2131230902;
        public static final int iconDefault = 2131230891;

        private DrawableIds() {
            // Prevent instantiation
        }
    }

    /**
     * The order of fields in the source does not follow their values, because menuItemHome and the
     * id_7f090019 to id_7f090031 run come after larger numbers, so code should refer to a field by
     * name and never depend on where it sits here.
     */
    public static final class IdIds {
        public static final int id_7f090032 = 2131296306;
        public static final int id_7f090033 = 2131296307;
        public static final int id_7f090034 = 2131296308;
        public static final int id_7f090035 = 2131296309;
        public static final int id_7f090036 = 2131296310;
        public static final int id_7f090037 = 2131296311;
        public static final int id_7f090038 = 2131296312;
        public static final int id_7f090041 = 2131296321;
        public static final int id_7f090043 = 2131296323;
        public static final int id_7f090044 = 2131296324;
        public static final int id_7f09004a = 2131296330;
        public static final int id_7f09004b = 2131296331;
        public static final int id_7f09005a = 2131296346;
        public static final int id_7f090063 = 2131296355;
        public static final int id_7f090064 = 2131296356;
        public static final int id_7f090085 = 2131296389;
        public static final int id_7f0900a4 = 2131296420;
        public static final int id_7f0900b7 = 2131296439;
        public static final int id_7f0900c8 = 2131296456;
        public static final int id_7f0900d7 = 2131296471;
        public static final int id_7f0900d9 = 2131296473;
        public static final int id_7f0900e5 = 2131296485;
        public static final int id_7f0900e8 = 2131296488;
        public static final int id_7f0900f3 = 2131296499;
        public static final int id_7f0900f7 = 2131296503;
        public static final int id_7f0900f8 = 2131296504;
        public static final int id_7f09013e = 2131296574;
        public static final int id_7f09013f = 2131296575;
        public static final int id_7f090140 = 2131296576;
        public static final int id_7f090141 = 2131296577;
        public static final int id_7f090142 = 2131296578;
        public static final int id_7f090173 = 2131296627;
        public static final int id_7f090175 = 2131296629;
        public static final int id_7f090177 = 2131296631;
        public static final int id_7f0901b2 = 2131296690;
        public static final int id_7f0901bf = 2131296703;
        public static final int id_7f0901c0 = 2131296704;
        public static final int id_7f0901c1 = 2131296705;
        public static final int id_7f0901c2 = 2131296706;
        public static final int id_7f0901c6 = 2131296710;
        public static final int id_7f0901c8 = 2131296712;
        public static final int id_7f0901c9 = 2131296713;
        public static final int id_7f0901ca = 2131296714;
        public static final int id_7f0901d0 = 2131296720;
        public static final int id_7f0901d1 = 2131296721;
        public static final int id_7f0901e0 = 2131296736;
        public static final int id_7f0901fc = 2131296764;
        public static final int id_7f090201 = 2131296769;
        public static final int id_7f090019 = 2131296281;
        public static final int id_7f09001a = 2131296282;
        public static final int id_7f09001b = 2131296283;
        public static final int id_7f09001c = 2131296284;
        public static final int id_7f09001d = 2131296285;
        public static final int id_7f09001e = 2131296286;
        public static final int id_7f09001f = 2131296287;
        public static final int id_7f090020 = 2131296288;
        public static final int id_7f090021 = 2131296289;
        public static final int id_7f090022 = 2131296290;
        public static final int id_7f090023 = 2131296291;
        public static final int id_7f090024 = 2131296292;
        public static final int id_7f090025 = 2131296293;
        public static final int id_7f090026 = 2131296294;
        public static final int id_7f090027 = 2131296295;
        public static final int id_7f090028 = 2131296296;
        public static final int id_7f090029 = 2131296297;
        public static final int id_7f09002a = 2131296298;
        public static final int id_7f09002b = 2131296299;
        public static final int id_7f09002c = 2131296300;
        public static final int id_7f09002d = 2131296301;
        public static final int id_7f09002e = 2131296302;
        public static final int id_7f09002f = 2131296303;
        public static final int id_7f090030 = 2131296304;
        public static final int id_7f090031 = 2131296305;
        public static final int menuItemHome = 2131296280;

        private IdIds() {
            // Prevent instantiation
        }
    }

    public static final class IntegerIds {
        public static final int maxItems = 2131361820;

        private IntegerIds() {
            // Prevent instantiation
        }
    }

    public static final class LayoutIds {
        public static final int activityMain = 2131492898;
        public static final int layout_7f0c0068 = 2131492968;
        public static final int layout_7f0c0069 = 2131492969;
        public static final int layout_7f0c0070 = 2131492976;
        public static final int layout_7f0c0071 = 2131492977;
        public static final int layout_7f0c0075 = 2131492981;
        public static final int layout_7f0c0076 = 2131492982;

        private LayoutIds() {
            // Prevent instantiation
        }
    }

    public static final class StringIds {
        public static final int appName = 2131755167;

        private StringIds() {
            // Prevent instantiation
        }
    }

    public static final class StyleIds {
        public static final int style_7f11018e = 2131820942;
        /**
         * Like AttrIds.colorPrimary, this is a blank final field assigned in the static block
         * below, so it is read at run time and is not a constant expression.
         */
        public static final int themeDefault;
        public static final int style_7f11018f = 2131820943;
        public static final int style_7f110191 = 2131820945;
        public static final int style_7f110194 = 2131820948;
        public static final int style_7f110196 = 2131820950;
        public static final int style_7f110282 = 2131821186;
        public static final int style_7f110283 = 2131821187;

        static {
            // This is the one assignment themeDefault can receive; taking it away, or assigning
            // the field a second time, is a compile error.
            themeDefault = 2131821318;
        }

        private StyleIds() {
            // Prevent instantiation
        }
    }

    // Each index constant is an attribute's position in the matching array below.
    public static final class StyleableIds {

        /**
         * switchAttrsIndex0 to switchAttrsIndex9 cover all ten entries of switchAttrs, so
         * reordering or removing an entry there means renumbering these as well, or a lookup reads
         * the wrong attribute.
         */
        public static final int switchAttrsIndex0 = 0;

        public static final int switchAttrsIndex1 = 1;

        public static final int switchAttrsIndex2 = 2;

        public static final int switchAttrsIndex3 = 3;

        public static final int switchAttrsIndex4 = 4;

        public static final int switchAttrsIndex5 = 5;

        public static final int switchAttrsIndex6 = 6;

        public static final int switchAttrsIndex7 = 7;

        public static final int switchAttrsIndex8 = 8;

        public static final int switchAttrsIndex9 = 9;

        /**
         * These twelve indices match the twelve entries of textAppearanceAttrs one for one, from 0
         * to 11.
         */
        public static final int textAppearanceAttrsIndex0 = 0;

        public static final int textAppearanceAttrsIndex1 = 1;

        public static final int textAppearanceAttrsIndex2 = 2;

        public static final int textAppearanceAttrsIndex3 = 3;

        public static final int textAppearanceAttrsIndex4 = 4;

        public static final int textAppearanceAttrsIndex5 = 5;

        public static final int textAppearanceAttrsIndex6 = 6;

        public static final int textAppearanceAttrsIndex7 = 7;

        public static final int textAppearanceAttrsIndex8 = 8;

        public static final int textAppearanceAttrsIndex9 = 9;

        public static final int textAppearanceAttrsIndex10 = 10;

        public static final int textAppearanceAttrsIndex11 = 11;

        /**
         * The two entries of viewAttrs give indices 0 and 1.
         */
        public static final int viewAttrsIndex0 = 0;

        public static final int viewAttrsIndex1 = 1;

        /**
         * These are five indices, 0 to 4, for the five entries of colorAttrs.
         */
        public static final int colorAttrsIndex0 = 0;

        public static final int colorAttrsIndex1 = 1;

        public static final int colorAttrsIndex2 = 2;

        public static final int colorAttrsIndex3 = 3;

        public static final int colorAttrsIndex4 = 4;

        /**
         * Every font and toolbar index is left blank here and filled in the static block at the
         * end of the class.
         */
        public static final int fontAttrsIndex0;

        public static final int fontAttrsIndex1;

        /**
         * Seven indices, 0 to 6, one for each entry of toolbarAttrs.
         */
        public static final int toolbarAttrsIndex0;

        public static final int toolbarAttrsIndex1;

        public static final int toolbarAttrsIndex2;

        public static final int toolbarAttrsIndex3;

        public static final int toolbarAttrsIndex4;

        public static final int toolbarAttrsIndex5;

        public static final int toolbarAttrsIndex6;

        /**
         * Seven indices, 0 to 6, matching the seven entries of spinnerAttrs, so spinnerAttrsIndex6
         * reads the last one.
         */
        public static final int spinnerAttrsIndex0 = 0;

        public static final int spinnerAttrsIndex1 = 1;

        public static final int spinnerAttrsIndex2 = 2;

        public static final int spinnerAttrsIndex3 = 3;

        public static final int spinnerAttrsIndex4 = 4;

        public static final int spinnerAttrsIndex5 = 5;

        public static final int spinnerAttrsIndex6 = 6;

        /**
         * Entry 3 equals AttrIds.actionBarSize, and entry 0 is also the first entry of viewAttrs,
         * so the same attribute is read at colorAttrsIndex0 or viewAttrsIndex0 depending on which
         * array the lookup used.
         */
        public static final int[] colorAttrs = new int[] {
                16843173, 16843551, 16844359, 2130968625,
                2130969063 };

        /**
         * Both entries are AttrIds values: attr_7f0401e6 sits at fontAttrsIndex0 and attr_7f040324
         * sits at fontAttrsIndex1.
         */
        public static final int[] fontAttrs = new int[] {
                2130969062, 2130969380 };

        /**
         * Entries 1 to 6 equal AttrIds attr_7f0401f0, attr_7f0401f1, attr_7f0401f2, attr_7f04021f,
         * attr_7f040228 and attr_7f040229 in that order; for example, toolbarAttrsIndex4 picks
         * attr_7f04021f.
         */
        public static final int[] toolbarAttrs = new int[] {
                16842931, 2130969072, 2130969073, 2130969074,
                2130969119, 2130969128, 2130969129 };

        /**
         * The first six entries are AttrIds attr_7f04018b to attr_7f040190 in order, so
         * spinnerAttrsIndex0 picks attr_7f04018b and spinnerAttrsIndex5 picks attr_7f040190.
         */
        public static final int[] spinnerAttrs = new int[] {
                2130968971, 2130968972, 2130968973, 2130968974,
                2130968975, 2130968976, 2130968977 };

        /**
         * Entries 5 to 9 equal AttrIds attr_7f040189, attr_7f040192, attr_7f040193, attr_7f040194
         * and attr_7f0403b8, so switchAttrsIndex9 selects attr_7f0403b8.
         */
        public static final int[] switchAttrs = new int[] {
                16844082, 16844083, 16844095, 16844143,
                16844144, 2130968969, 2130968978, 2130968979,
                2130968980, 2130969528 };

        /**
         * None of its twelve values appears in AttrIds, so the textAppearanceAttrsIndex constants
         * are the only names for its positions.
         */
        public static final int[] textAppearanceAttrs = new int[] {
                16843165, 16843166, 16843169, 16843170,
                16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051 };

        /**
         * This holds two entries, and its first value also opens colorAttrs.
         */
        public static final int[] viewAttrs = new int[] {
                16843173, 16844052 };

        static {
            // Assigning these nine index fields here, not where they are declared, means they are
            // not constant expressions: they are read from this class at run time and cannot be
            // switch case labels, and each value must still equal its position in fontAttrs or
            // toolbarAttrs.
            fontAttrsIndex0 = 0;
            fontAttrsIndex1 = 1;
            toolbarAttrsIndex0 = 0;
            toolbarAttrsIndex1 = 1;
            toolbarAttrsIndex2 = 2;
            toolbarAttrsIndex3 = 3;
            toolbarAttrsIndex4 = 4;
            toolbarAttrsIndex5 = 5;
            toolbarAttrsIndex6 = 6;
        }

        private StyleableIds() {
            // Prevent instantiation.
        }
    }
}
