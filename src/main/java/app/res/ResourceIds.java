/*
 * Groups fixed integer identifiers into nested holder classes, one per kind of value, so other
 * code can refer to them by name instead of by number. Every member is a constant, and nothing is
 * computed or stored at run time. In each holder except StyleableIds, the int constants share the
 * same upper four hex digits. StyleableIds instead holds int arrays of such identifiers in
 * ascending order, next to small index constants that count from 0.
 */
package app.res;

/**
 * Declared final with a private constructor, so it can be neither subclassed nor instantiated and
 * serves only as a namespace for the nested holders.
 */
public final class ResourceIds {
    private ResourceIds() {}

    /**
     * Each nested holder below follows the same pattern: a private constructor and public static
     * final fields.
     */
    public static final class ValueIds {
        private ValueIds() {}

        /**
         * A static final int set to a constant is inlined at compile time into every class that
         * reads it, so changing a number here also requires rebuilding those callers.
         */
        public static final int valueA = 0x7f01001e;
    }

    public static final class DrawableIds {
        private DrawableIds() {}

        /**
         * Values step by one in letter order, from 0x7f020003 for drawableA to 0x7f020008 for
         * drawableF.
         */
        public static final int drawableA = 0x7f020003;
        public static final int drawableB = 0x7f020004;
        public static final int drawableC = 0x7f020005;
        public static final int drawableD = 0x7f020006;
        public static final int drawableE = 0x7f020007;
        public static final int drawableF = 0x7f020008;
    }

    public static final class AttrIds {
        private AttrIds() {}

        /**
         * Several of these numbers are repeated as literals inside StyleableIds arrays rather than
         * referenced by field, so changing one here leaves the matching array entry unchanged
         * unless it is edited too.
         */
        public static final int attrA = 0x7f040031;
        public static final int attrB = 0x7f040189;
        /**
         * The seventh entry of StyleableIds.styleableArrayLowerG, 0x7f040191, falls between attrH
         * and attrI and has no name in this class.
         */
        public static final int attrC = 0x7f04018b;
        public static final int attrD = 0x7f04018c;
        public static final int attrE = 0x7f04018d;
        public static final int attrF = 0x7f04018e;
        public static final int attrG = 0x7f04018f;
        public static final int attrH = 0x7f040190;
        public static final int attrI = 0x7f040192;
        public static final int attrJ = 0x7f040193;
        public static final int attrK = 0x7f040194;
        public static final int attrL = 0x7f0403b8;
    }

    public static final class BoolIds {
        private BoolIds() {}

        public static final int boolA = 0x7f0600ca;
        public static final int boolB = 0x7f0600cb;
        public static final int boolC = 0x7f0600da;
        public static final int boolD = 0x7f0600dc;
    }

    public static final class DimenIds {
        private DimenIds() {}

        /**
         * dimenA through dimenG form one consecutive run and dimenH through dimenV a second run
         * starting at 0x7f070188; letter order follows numeric order across both runs.
         */
        public static final int dimenA = 0x7f07005b;
        public static final int dimenB = 0x7f07005c;
        public static final int dimenC = 0x7f07005d;
        public static final int dimenD = 0x7f07005e;
        public static final int dimenE = 0x7f07005f;
        public static final int dimenF = 0x7f070060;
        public static final int dimenG = 0x7f070061;
        public static final int dimenH = 0x7f070188;
        public static final int dimenI = 0x7f070189;
        public static final int dimenJ = 0x7f07018a;
        public static final int dimenK = 0x7f07018b;
        public static final int dimenL = 0x7f07018c;
        public static final int dimenM = 0x7f07018d;
        public static final int dimenN = 0x7f07018e;
        public static final int dimenO = 0x7f07018f;
        public static final int dimenP = 0x7f070190;
        public static final int dimenQ = 0x7f070191;
        public static final int dimenR = 0x7f070192;
        public static final int dimenS = 0x7f070193;
        public static final int dimenT = 0x7f070194;
        public static final int dimenU = 0x7f070195;
        public static final int dimenV = 0x7f070196;
    }

    public static final class ColorIds {
        private ColorIds() {}

        /**
         * Twelve consecutive values, 0x7f0800ab to 0x7f0800b6, in letter order.
         */
        public static final int colorA = 0x7f0800ab;
        public static final int colorB = 0x7f0800ac;
        public static final int colorC = 0x7f0800ad;
        public static final int colorD = 0x7f0800ae;
        public static final int colorE = 0x7f0800af;
        public static final int colorF = 0x7f0800b0;
        public static final int colorG = 0x7f0800b1;
        public static final int colorH = 0x7f0800b2;
        public static final int colorI = 0x7f0800b3;
        public static final int colorJ = 0x7f0800b4;
        public static final int colorK = 0x7f0800b5;
        public static final int colorL = 0x7f0800b6;
    }

    public static final class ViewIds {
        private ViewIds() {}

        /**
         * Names do not follow numeric order here: viewA starts at 0x7f090032, right after
         * viewLowerZ at 0x7f090031, and the upper-case series has gaps between many neighbours.
         */
        public static final int viewA = 0x7f090032;
        public static final int viewB = 0x7f090033;
        public static final int viewC = 0x7f090034;
        public static final int viewD = 0x7f090035;
        public static final int viewE = 0x7f090036;
        public static final int viewF = 0x7f090037;
        public static final int viewG = 0x7f090038;
        public static final int viewH = 0x7f090041;
        public static final int viewI = 0x7f090043;
        public static final int viewJ = 0x7f090044;
        public static final int viewK = 0x7f09004a;
        public static final int viewL = 0x7f09004b;
        public static final int viewM = 0x7f09005a;
        public static final int viewN = 0x7f090063;
        public static final int viewO = 0x7f090085;
        public static final int viewP = 0x7f0900a4;
        public static final int viewQ = 0x7f0900c8;
        public static final int viewR = 0x7f0900c9;
        public static final int viewS = 0x7f0900d7;
        public static final int viewT = 0x7f0900d9;
        public static final int viewU = 0x7f0900e5;
        public static final int viewV = 0x7f0900e8;
        public static final int viewW = 0x7f0900f7;
        public static final int viewX = 0x7f0900f8;
        public static final int viewY = 0x7f09013f;
        public static final int viewZ = 0x7f090140;
        /**
         * The single-letter lower-case names step by one from 0x7f090018 for viewLowerA to
         * 0x7f090031 for viewLowerZ. Each name with a trailing 0 lies in a separate, higher and
         * non-consecutive range, and viewLowerV to viewLowerZ have no such partner.
         */
        public static final int viewLowerA = 0x7f090018;
        public static final int viewLowerA0 = 0x7f090141;
        public static final int viewLowerB = 0x7f090019;
        public static final int viewLowerB0 = 0x7f090142;
        public static final int viewLowerC = 0x7f09001a;
        public static final int viewLowerC0 = 0x7f090175;
        public static final int viewLowerD = 0x7f09001b;
        public static final int viewLowerD0 = 0x7f090177;
        public static final int viewLowerE = 0x7f09001c;
        public static final int viewLowerE0 = 0x7f0901a7;
        public static final int viewLowerF = 0x7f09001d;
        public static final int viewLowerF0 = 0x7f0901bf;
        public static final int viewLowerG = 0x7f09001e;
        public static final int viewLowerG0 = 0x7f0901c0;
        public static final int viewLowerH = 0x7f09001f;
        public static final int viewLowerH0 = 0x7f0901c1;
        public static final int viewLowerI = 0x7f090020;
        public static final int viewLowerI0 = 0x7f0901c2;
        public static final int viewLowerJ = 0x7f090021;
        public static final int viewLowerJ0 = 0x7f0901c6;
        public static final int viewLowerK = 0x7f090022;
        public static final int viewLowerK0 = 0x7f0901c8;
        public static final int viewLowerL = 0x7f090023;
        public static final int viewLowerL0 = 0x7f0901c9;
        public static final int viewLowerM = 0x7f090024;
        public static final int viewLowerM0 = 0x7f0901ca;
        public static final int viewLowerN = 0x7f090025;
        public static final int viewLowerN0 = 0x7f0901d0;
        public static final int viewLowerO = 0x7f090026;
        public static final int viewLowerO0 = 0x7f0901d1;
        public static final int viewLowerP = 0x7f090027;
        public static final int viewLowerP0 = 0x7f0901e0;
        public static final int viewLowerQ = 0x7f090028;
        public static final int viewLowerQ0 = 0x7f0901fc;
        public static final int viewLowerR = 0x7f090029;
        public static final int viewLowerR0 = 0x7f090212;
        public static final int viewLowerS = 0x7f09002a;
        public static final int viewLowerS0 = 0x7f090213;
        public static final int viewLowerT = 0x7f09002b;
        public static final int viewLowerT0 = 0x7f090214;
        public static final int viewLowerU = 0x7f09002c;
        public static final int viewLowerU0 = 0x7f090216;
        public static final int viewLowerV = 0x7f09002d;
        public static final int viewLowerW = 0x7f09002e;
        public static final int viewLowerX = 0x7f09002f;
        public static final int viewLowerY = 0x7f090030;
        public static final int viewLowerZ = 0x7f090031;
    }

    public static final class AnimatorIds {
        private AnimatorIds() {}

        public static final int animatorA = 0x7f0a001c;
    }

    public static final class LayoutIds {
        private LayoutIds() {}

        public static final int layoutA = 0x7f0c0022;
        public static final int layoutB = 0x7f0c0068;
        public static final int layoutC = 0x7f0c0069;
        public static final int layoutD = 0x7f0c0070;
        public static final int layoutE = 0x7f0c0071;
        public static final int layoutF = 0x7f0c0075;
        public static final int layoutG = 0x7f0c0076;
    }

    public static final class MenuIds {
        private MenuIds() {}

        public static final int menuA = 0x7f10009f;
    }

    public static final class StringIds {
        private StringIds() {}

        /**
         * stringA to stringE lie close together, while stringF and stringG form a second,
         * consecutive pair; all are in ascending order.
         */
        public static final int stringA = 0x7f11018e;
        public static final int stringB = 0x7f11018f;
        public static final int stringC = 0x7f110191;
        public static final int stringD = 0x7f110194;
        public static final int stringE = 0x7f110196;
        public static final int stringF = 0x7f110282;
        public static final int stringG = 0x7f110283;
    }

    /**
     * Mixes two kinds of member: int arrays listing identifiers, and plain int constants that
     * denote positions. Several sets of these position constants restart at 0, so the same number
     * appears under many names.
     */
    public static final class StyleableIds {
        private StyleableIds() {}

        public static final int styleableA = 0;
        public static final int styleableB = 1;
        public static final int styleableC = 2;

        /**
         * Like every array in this class, its entries are in strictly ascending order. An index
         * constant names a position rather than a value, so inserting or removing an entry shifts
         * every later position.
         */
        public static final int[] styleableArrayD = { 0x01010003, 0x010100d1 };

        public static final int styleableE = 0;
        public static final int styleableF = 1;

        public static final int[] styleableArrayG = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };

        /**
         * styleableH through styleableS number 0 to 11, one per entry of styleableArrayG, the only
         * twelve-entry array here.
         */
        public static final int styleableH = 0;
        public static final int styleableI = 1;
        public static final int styleableJ = 2;
        public static final int styleableK = 3;
        public static final int styleableL = 4;
        public static final int styleableM = 5;
        public static final int styleableN = 6;
        public static final int styleableO = 7;
        public static final int styleableP = 8;
        public static final int styleableQ = 9;
        public static final int styleableR = 10;
        public static final int styleableS = 11;

        public static final int[] styleableArrayT = { 0x010101a5, 0x01010514 };

        public static final int styleableU = 0;
        public static final int styleableV = 1;

        /**
         * Mixes two ranges: three entries beginning 0x0101 come first because of the ascending
         * order, then two beginning 0x7f04, the first of which equals AttrIds.attrA.
         */
        public static final int[] styleableArrayLowerA = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f040031, 0x7f0401e7 };

        /**
         * Seven consecutive entries from 0x7f04018b to 0x7f040191; the first six equal
         * AttrIds.attrC through attrH in the same order.
         */
        public static final int[] styleableArrayLowerG = { 0x7f04018b, 0x7f04018c, 0x7f04018d, 0x7f04018e, 0x7f04018f, 0x7f040190, 0x7f040191 };

        /**
         * Three sets follow, each restarting at 0: styleableLowerB to F cover 0 to 4,
         * styleableLowerH to N cover 0 to 6, and styleableLowerP to U cover 0 to 5.
         */
        public static final int styleableLowerB = 0;
        public static final int styleableLowerC = 1;
        public static final int styleableLowerD = 2;
        public static final int styleableLowerE = 3;
        public static final int styleableLowerF = 4;
        public static final int styleableLowerH = 0;
        public static final int styleableLowerI = 1;
        public static final int styleableLowerJ = 2;
        public static final int styleableLowerK = 3;
        public static final int styleableLowerL = 4;
        public static final int styleableLowerM = 5;
        public static final int styleableLowerN = 6;
        public static final int styleableLowerP = 0;
        public static final int styleableLowerQ = 1;
        public static final int styleableLowerR = 2;
        public static final int styleableLowerS = 3;
        public static final int styleableLowerT = 4;
        public static final int styleableLowerU = 5;

        /**
         * Ten entries: five beginning 0x0101, then five equal to AttrIds.attrB and attrI through
         * attrL.
         */
        public static final int[] styleableArrayLowerO = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f040189, 0x7f040192, 0x7f040193, 0x7f040194, 0x7f0403b8 };

        /**
         * Continues from 6 to 9, the last four positions of the ten-entry styleableArrayLowerO
         * above, which hold the values of AttrIds.attrI to attrL.
         */
        public static final int styleableLowerV = 6;
        public static final int styleableLowerW = 7;
        public static final int styleableLowerX = 8;
        public static final int styleableLowerY = 9;

        /**
         * Its first and last entries are exactly the two entries of styleableArrayD.
         */
        public static final int[] styleableArrayLowerZ = { 0x01010003, 0x010100d0, 0x010100d1 };
    }
}
