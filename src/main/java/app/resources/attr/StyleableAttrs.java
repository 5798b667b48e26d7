/*
 * Holds fixed tables of integer identifiers in thirty-three numbered sets, along with named int
 * constants that give the position of an entry within its set. A caller reads an entry by indexing
 * a set with one of that set's constants; for example, attrSet03[attrSet03Index3] yields
 * 2130969322. Each array is a single static instance that all readers share, and every array lists
 * its values in ascending order. Each constant's value is its own position, so any change to an
 * array's order or length must be matched by changes to the constants beside it.
 */
package app.resources.attr;

/**
 * Styleable attribute sets, each followed by the indices of its entries within that set.
 */
public final class StyleableAttrs {

    /**
     * Eight values, with the smaller numbers first. 2130968977 sits at position 3 here and also
     * appears in attrSet04, attrSet05, attrSet12, attrSet16, attrSet24 and attrSet28, so one
     * identifier can hold a different position in each set.
     */
    public static final int[] attrSet01 = {
            16842964, 16843919, 16844096, 2130968977,
            2130969018, 2130969265, 2130969266, 2130969563
    };
    /**
     * Each index constant is a compile-time constant set to a literal, so Java copies its value
     * into every class that uses it. A changed number here only reaches those callers after they
     * are recompiled.
     */
    public static final int attrSet01Index0 = 0;
    public static final int attrSet01Index1 = 1;
    public static final int attrSet01Index2 = 2;
    public static final int attrSet01Index3 = 3;
    public static final int attrSet01Index4 = 4;
    public static final int attrSet01Index5 = 5;
    public static final int attrSet01Index6 = 6;
    /**
     * The last position of attrSet01: attrSet01[attrSet01Index7] returns 2130969563, and any index
     * above 7 would throw ArrayIndexOutOfBoundsException on this eight-element array.
     */
    public static final int attrSet01Index7 = 7;

    /**
     * Two consecutive values, so the two constants select the first and second entries:
     * attrSet02[attrSet02Index1] is 2130969263.
     */
    public static final int[] attrSet02 = {2130969262, 2130969263};
    public static final int attrSet02Index0 = 0;
    public static final int attrSet02Index1 = 1;

    /**
     * Five values. Inserting a new value before 2130969322 would move it from position 3 to 4, so
     * attrSet03Index3 and attrSet03Index4 would need to become 4 and 5 to keep reading the same
     * identifiers.
     */
    public static final int[] attrSet03 = {2130968664, 2130968675, 2130968677, 2130969322, 2130969379};
    public static final int attrSet03Index0 = 0;
    public static final int attrSet03Index1 = 1;
    public static final int attrSet03Index2 = 2;
    public static final int attrSet03Index3 = 3;
    public static final int attrSet03Index4 = 4;

    /**
     * Starts with 2130968673 and 2130968977, the same pair that opens attrSet05, but the two sets
     * differ after position 1, so constants from one set must not be used to index the other.
     */
    public static final int[] attrSet04 = {2130968673, 2130968977, 2130969028, 2130969029, 2130969030, 2130969031,
            2130969032, 2130969071};
    public static final int attrSet04Index0 = 0;
    public static final int attrSet04Index1 = 1;
    public static final int attrSet04Index2 = 2;
    public static final int attrSet04Index3 = 3;
    public static final int attrSet04Index4 = 4;
    public static final int attrSet04Index5 = 5;
    public static final int attrSet04Index6 = 6;
    public static final int attrSet04Index7 = 7;

    /**
     * Twelve values, so valid positions run from 0 to 11. 2130969175 at position 9 also ends
     * attrSet18 and sits at position 19 of attrSet24.
     */
    public static final int[] attrSet05 = {2130968673, 2130968977, 2130969149, 2130969154, 2130969156, 2130969157,
            2130969161, 2130969173, 2130969174, 2130969175, 2130969186, 2130969329};
    public static final int attrSet05Index0 = 0;
    public static final int attrSet05Index1 = 1;
    public static final int attrSet05Index2 = 2;
    public static final int attrSet05Index3 = 3;
    public static final int attrSet05Index4 = 4;
    public static final int attrSet05Index5 = 5;
    public static final int attrSet05Index6 = 6;
    public static final int attrSet05Index7 = 7;
    public static final int attrSet05Index8 = 8;
    public static final int attrSet05Index9 = 9;
    public static final int attrSet05Index10 = 10;
    /**
     * attrSet05[attrSet05Index11] yields 2130969329, which is also the final entry of attrSet24,
     * where it sits at position 20.
     */
    public static final int attrSet05Index11 = 11;

    /**
     * Eleven values. The pair 2130969510 and 2130969513 at its end makes up the whole of attrSet21
     * and also appears in attrSet07, attrSet12, attrSet16 and attrSet32.
     */
    public static final int[] attrSet06 = {16843840, 2130968673, 2130968698, 2130968699, 2130968700, 2130968701,
            2130968703, 2130968704, 2130968705, 2130969510, 2130969513};
    public static final int attrSet06Index0 = 0;
    public static final int attrSet06Index1 = 1;
    public static final int attrSet06Index2 = 2;
    public static final int attrSet06Index3 = 3;
    public static final int attrSet06Index4 = 4;
    public static final int attrSet06Index5 = 5;
    public static final int attrSet06Index6 = 6;
    public static final int attrSet06Index7 = 7;
    public static final int attrSet06Index8 = 8;
    public static final int attrSet06Index9 = 9;

    /**
     * Forty values at positions 0 to 39, second in size only to attrSet32. Its first six values
     * are the smaller numbers and the rest follow in ascending order.
     */
    public static final int[] attrSet07 = {16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968790,
            2130968791, 2130968793, 2130968795, 2130968796, 2130968797, 2130968799, 2130968800, 2130968801,
            2130968802, 2130968803, 2130968804, 2130968805, 2130968810, 2130968811, 2130968812, 2130968814,
            2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968993,
            2130969069, 2130969089, 2130969094, 2130969484, 2130969510, 2130969513, 2130969523, 2130969642,
            2130969649};
    /**
     * attrSet07Index0 reads 16842804, a value that also opens attrSet23 and attrSet33, each time
     * at position 0.
     */
    public static final int attrSet07Index0 = 0;
    public static final int attrSet07Index1 = 1;
    public static final int attrSet07Index2 = 2;
    public static final int attrSet07Index3 = 3;
    public static final int attrSet07Index4 = 4;
    public static final int attrSet07Index5 = 5;
    public static final int attrSet07Index6 = 6;
    public static final int attrSet07Index7 = 7;
    public static final int attrSet07Index8 = 8;
    public static final int attrSet07Index9 = 9;
    public static final int attrSet07Index10 = 10;
    public static final int attrSet07Index11 = 11;
    public static final int attrSet07Index12 = 12;
    public static final int attrSet07Index13 = 13;
    public static final int attrSet07Index14 = 14;
    public static final int attrSet07Index15 = 15;
    public static final int attrSet07Index16 = 16;
    public static final int attrSet07Index17 = 17;
    public static final int attrSet07Index18 = 18;
    public static final int attrSet07Index19 = 19;
    public static final int attrSet07Index20 = 20;
    public static final int attrSet07Index21 = 21;
    public static final int attrSet07Index22 = 22;
    public static final int attrSet07Index23 = 23;
    public static final int attrSet07Index24 = 24;
    public static final int attrSet07Index25 = 25;
    public static final int attrSet07Index26 = 26;
    public static final int attrSet07Index27 = 27;
    public static final int attrSet07Index28 = 28;
    public static final int attrSet07Index29 = 29;
    public static final int attrSet07Index30 = 30;
    public static final int attrSet07Index31 = 31;
    public static final int attrSet07Index32 = 32;
    public static final int attrSet07Index33 = 33;
    public static final int attrSet07Index34 = 34;
    public static final int attrSet07Index35 = 35;
    public static final int attrSet07Index37 = 37;
    public static final int attrSet07Index38 = 38;
    /**
     * The final position of attrSet07: attrSet07[attrSet07Index39] yields 2130969649.
     */
    public static final int attrSet07Index39 = 39;

    /**
     * Six values, where positions 1 to 3 hold the three consecutive numbers 2130968806 through
     * 2130968808.
     */
    public static final int[] attrSet08 = {2130968789, 2130968806, 2130968807, 2130968808, 2130969536, 2130969538};
    public static final int attrSet08Index0 = 0;
    public static final int attrSet08Index1 = 1;
    public static final int attrSet08Index2 = 2;
    public static final int attrSet08Index3 = 3;
    public static final int attrSet08Index4 = 4;
    public static final int attrSet08Index5 = 5;

    /**
     * Sixteen values. Positions 3 to 9 hold the run 2130969019 through 2130969025, so those seven
     * constants differ from their values by one fixed offset, but only while the run stays
     * unbroken.
     */
    public static final int[] attrSet09 = {2130968837, 2130968838, 2130968905, 2130969019, 2130969020, 2130969021,
            2130969022, 2130969023, 2130969024, 2130969025, 2130969489, 2130969491, 2130969564, 2130969665,
            2130969666, 2130969676};
    public static final int attrSet09Index0 = 0;
    public static final int attrSet09Index1 = 1;
    public static final int attrSet09Index2 = 2;
    public static final int attrSet09Index3 = 3;
    public static final int attrSet09Index4 = 4;
    public static final int attrSet09Index5 = 5;
    public static final int attrSet09Index6 = 6;
    public static final int attrSet09Index7 = 7;
    public static final int attrSet09Index8 = 8;
    public static final int attrSet09Index9 = 9;
    public static final int attrSet09Index10 = 10;
    public static final int attrSet09Index11 = 11;
    public static final int attrSet09Index12 = 12;
    public static final int attrSet09Index13 = 13;
    public static final int attrSet09Index14 = 14;
    /**
     * attrSet09[attrSet09Index15] returns 2130969676, the last entry.
     */
    public static final int attrSet09Index15 = 15;

    /**
     * A two-value set where 2130969199 and 2130969200 occupy positions 0 and 1.
     */
    public static final int[] attrSet10 = {2130969199, 2130969200};
    public static final int attrSet10Index0 = 0;
    public static final int attrSet10Index1 = 1;

    /**
     * attrSet11 and attrSet13 both begin with 2130968696, so attrSet11Index0 and attrSet13Index0
     * read the same value from two separate arrays.
     */
    public static final int[] attrSet11 = {2130968696, 2130968697};
    public static final int attrSet11Index0 = 0;
    public static final int attrSet11Index1 = 1;

    /**
     * Sixteen values, opening with 2130968673 and 2130968674, the same pair found at positions 5
     * and 6 of attrSet16.
     */
    public static final int[] attrSet12 = {2130968673, 2130968674, 2130968706, 2130968977, 2130968993, 2130969033,
            2130969034, 2130969069, 2130969087, 2130969324, 2130969445, 2130969484, 2130969510, 2130969513,
            2130969523, 2130969700};
    public static final int attrSet12Index0 = 0;
    public static final int attrSet12Index1 = 1;
    public static final int attrSet12Index2 = 2;
    public static final int attrSet12Index3 = 3;
    public static final int attrSet12Index4 = 4;
    public static final int attrSet12Index5 = 5;
    public static final int attrSet12Index6 = 6;
    public static final int attrSet12Index7 = 7;
    public static final int attrSet12Index8 = 8;
    public static final int attrSet12Index9 = 9;
    public static final int attrSet12Index10 = 10;
    public static final int attrSet12Index11 = 11;
    public static final int attrSet12Index14 = 14;
    /**
     * attrSet12Index15 selects 2130969700, the last of its sixteen entries.
     */
    public static final int attrSet12Index15 = 15;

    /**
     * A one-element array, so attrSet13Index0 is its only valid index and any other index fails at
     * run time.
     */
    public static final int[] attrSet13 = {2130968696};
    public static final int attrSet13Index0 = 0;

    /**
     * Two values, 2130969169 and 2130969273, read with attrSet14Index0 and attrSet14Index1.
     */
    public static final int[] attrSet14 = {2130969169, 2130969273};
    public static final int attrSet14Index0 = 0;
    public static final int attrSet14Index1 = 1;

    /**
     * Three values, with the first two from the smaller number range; attrSet15Index2 reads
     * 2130969058.
     */
    public static final int[] attrSet15 = {16843017, 16843264, 2130969058};
    public static final int attrSet15Index0 = 0;
    public static final int attrSet15Index1 = 1;
    public static final int attrSet15Index2 = 2;

    /**
     * Twenty values. Its first four, 16843191 to 16843194, are also the first four of attrSet18,
     * and 16843237 at position 4 also appears at position 5 of attrSet07.
     */
    public static final int[] attrSet16 = {16843191, 16843192, 16843193, 16843194, 16843237, 2130968673, 2130968674,
            2130968914, 2130968977, 2130969088, 2130969090, 2130969091, 2130969092, 2130969095, 2130969096,
            2130969484, 2130969510, 2130969513, 2130969566, 2130969567};
    public static final int attrSet16Index0 = 0;
    public static final int attrSet16Index1 = 1;
    public static final int attrSet16Index2 = 2;
    public static final int attrSet16Index3 = 3;
    public static final int attrSet16Index4 = 4;
    public static final int attrSet16Index5 = 5;
    public static final int attrSet16Index6 = 6;
    public static final int attrSet16Index7 = 7;
    public static final int attrSet16Index8 = 8;
    public static final int attrSet16Index9 = 9;
    public static final int attrSet16Index10 = 10;
    public static final int attrSet16Index11 = 11;
    public static final int attrSet16Index12 = 12;
    public static final int attrSet16Index13 = 13;
    public static final int attrSet16Index14 = 14;
    public static final int attrSet16Index15 = 15;
    public static final int attrSet16Index18 = 18;
    public static final int attrSet16Index19 = 19;

    /**
     * Nine values at positions 0 through 8, with 16843277 first and the consecutive run 2130969723
     * to 2130969725 last.
     */
    public static final int[] attrSet17 = {16843277, 2130968930, 2130968931, 2130968932, 2130968933, 2130969452,
            2130969723, 2130969724, 2130969725};
    /**
     * attrSet17Index1 reads 2130968930, the second entry of the array.
     */
    public static final int attrSet17Index1 = 1;
    public static final int attrSet17Index2 = 2;
    public static final int attrSet17Index3 = 3;
    public static final int attrSet17Index4 = 4;
    public static final int attrSet17Index5 = 5;
    public static final int attrSet17Index6 = 6;
    public static final int attrSet17Index7 = 7;
    public static final int attrSet17Index8 = 8;

    /**
     * Ten values. The consecutive pair 2130969162 and 2130969163 at positions 5 and 6 also occurs
     * at positions 11 and 12 of attrSet24.
     */
    public static final int[] attrSet18 = {16843191, 16843192, 16843193, 16843194, 2130969152, 2130969162,
            2130969163, 2130969170, 2130969171, 2130969175};
    public static final int attrSet18Index0 = 0;
    public static final int attrSet18Index1 = 1;
    public static final int attrSet18Index2 = 2;
    public static final int attrSet18Index3 = 3;
    public static final int attrSet18Index4 = 4;
    public static final int attrSet18Index5 = 5;
    public static final int attrSet18Index6 = 6;
    public static final int attrSet18Index7 = 7;
    public static final int attrSet18Index8 = 8;
    public static final int attrSet18Index9 = 9;

    /**
     * Two values, ending with 2130969702, which is also the only entry of attrSet20 and of
     * attrSet29.
     */
    public static final int[] attrSet19 = {2130968735, 2130969702};
    public static final int attrSet19Index0 = 0;
    public static final int attrSet19Index1 = 1;

    /**
     * Holds the same single value as attrSet29 but is a distinct array object, so comparing the
     * two arrays with == gives false while Arrays.equals returns true.
     */
    public static final int[] attrSet20 = {2130969702};
    public static final int attrSet20Index0 = 0;

    /**
     * Consists only of 2130969510 and 2130969513, the pair that ends attrSet06 and appears near
     * the end of attrSet07, attrSet12, attrSet16 and attrSet32.
     */
    public static final int[] attrSet21 = {2130969510, 2130969513};
    public static final int attrSet21Index0 = 0;
    public static final int attrSet21Index1 = 1;

    /**
     * Two values that are also the last two entries of attrSet23, where they sit at positions 1
     * and 2 instead of 0 and 1.
     */
    public static final int[] attrSet22 = {16844159, 2130969271};
    public static final int attrSet22Index0 = 0;
    public static final int attrSet22Index1 = 1;

    /**
     * attrSet23Index2 reads 2130969271 here, while attrSet22Index1 reads the same value from
     * attrSet22, so each set needs its own constants.
     */
    public static final int[] attrSet23 = {16842804, 16844159, 2130969271};
    public static final int attrSet23Index0 = 0;
    public static final int attrSet23Index1 = 1;
    public static final int attrSet23Index2 = 2;

    /**
     * Twenty-one values, where the run 2130969162 through 2130969168 fills positions 11 to 17.
     */
    public static final int[] attrSet24 = {16842964, 16842973, 16843039, 2130968977, 2130969063, 2130969149,
            2130969153, 2130969155, 2130969156, 2130969157, 2130969159, 2130969162, 2130969163, 2130969164,
            2130969165, 2130969166, 2130969167, 2130969168, 2130969172, 2130969175, 2130969329};
    public static final int attrSet24Index0 = 0;
    public static final int attrSet24Index1 = 1;
    public static final int attrSet24Index2 = 2;
    public static final int attrSet24Index3 = 3;
    public static final int attrSet24Index4 = 4;
    public static final int attrSet24Index5 = 5;
    public static final int attrSet24Index6 = 6;
    public static final int attrSet24Index7 = 7;
    public static final int attrSet24Index8 = 8;
    public static final int attrSet24Index9 = 9;
    public static final int attrSet24Index10 = 10;
    public static final int attrSet24Index11 = 11;
    public static final int attrSet24Index12 = 12;
    public static final int attrSet24Index13 = 13;
    public static final int attrSet24Index14 = 14;
    public static final int attrSet24Index15 = 15;
    public static final int attrSet24Index16 = 16;
    public static final int attrSet24Index17 = 17;
    public static final int attrSet24Index18 = 18;
    public static final int attrSet24Index19 = 19;
    /**
     * attrSet24[attrSet24Index20] returns 2130969329, its last entry.
     */
    public static final int attrSet24Index20 = 20;

    /**
     * A single-entry set, read through attrSet25Index0.
     */
    public static final int[] attrSet25 = {2130969107};
    public static final int attrSet25Index0 = 0;

    /**
     * A single-entry set: attrSet26[attrSet26Index0] yields 2130968702.
     */
    public static final int[] attrSet26 = {2130968702};
    public static final int attrSet26Index0 = 0;

    /**
     * Ten values, 2130968909 to 2130968913 followed by 2130968915 to 2130968919. Positions 0 to 4
     * equal 2130968909 plus the index, and from position 5 onward each value equals 2130968910
     * plus the index.
     */
    public static final int[] attrSet27 = {2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968915,
            2130968916, 2130968917, 2130968918, 2130968919};
    public static final int attrSet27Index0 = 0;
    public static final int attrSet27Index1 = 1;
    public static final int attrSet27Index2 = 2;
    public static final int attrSet27Index3 = 3;
    public static final int attrSet27Index4 = 4;
    public static final int attrSet27Index5 = 5;
    public static final int attrSet27Index6 = 6;
    public static final int attrSet27Index7 = 7;
    public static final int attrSet27Index8 = 8;
    public static final int attrSet27Index9 = 9;

    /**
     * Six values with 16843039 first; attrSet28Index5 reads 2130969320.
     */
    public static final int[] attrSet28 = {16843039, 2130968630, 2130968649, 2130968670, 2130968977, 2130969320};
    public static final int attrSet28Index0 = 0;
    public static final int attrSet28Index1 = 1;
    public static final int attrSet28Index2 = 2;
    public static final int attrSet28Index3 = 3;
    public static final int attrSet28Index4 = 4;
    public static final int attrSet28Index5 = 5;

    /**
     * Holds the same single value as attrSet20, but each set keeps its own constant, so removing
     * one array does not affect the other.
     */
    public static final int[] attrSet29 = {2130969702};
    public static final int attrSet29Index0 = 0;

    /**
     * Twenty-five values, 2130969589 through 2130969610 followed by 2130969612 through 2130969614.
     * Positions 0 to 21 equal 2130969589 plus the index, and positions 22 to 24 equal 2130969590
     * plus the index.
     */
    public static final int[] attrSet30 = {2130969589, 2130969590, 2130969591, 2130969592, 2130969593, 2130969594,
            2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602,
            2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610,
            2130969612, 2130969613, 2130969614};
    public static final int attrSet30Index0 = 0;
    public static final int attrSet30Index1 = 1;
    public static final int attrSet30Index2 = 2;
    public static final int attrSet30Index3 = 3;
    public static final int attrSet30Index4 = 4;
    public static final int attrSet30Index5 = 5;
    public static final int attrSet30Index6 = 6;
    public static final int attrSet30Index7 = 7;
    public static final int attrSet30Index8 = 8;
    public static final int attrSet30Index9 = 9;
    public static final int attrSet30Index10 = 10;
    public static final int attrSet30Index11 = 11;
    public static final int attrSet30Index12 = 12;
    public static final int attrSet30Index13 = 13;
    public static final int attrSet30Index14 = 14;
    public static final int attrSet30Index15 = 15;
    public static final int attrSet30Index16 = 16;
    public static final int attrSet30Index17 = 17;
    public static final int attrSet30Index18 = 18;
    public static final int attrSet30Index19 = 19;
    public static final int attrSet30Index20 = 20;
    public static final int attrSet30Index21 = 21;
    public static final int attrSet30Index22 = 22;
    public static final int attrSet30Index23 = 23;
    /**
     * attrSet30Index24 is the last valid position and reads 2130969614.
     */
    public static final int attrSet30Index24 = 24;

    /**
     * Sixteen values, twelve from the smaller number range followed by four from the larger one;
     * attrSet31Index14 reads 2130969617.
     */
    public static final int[] attrSet31 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969047, 2130969055, 2130969617, 2130969644};
    public static final int attrSet31Index0 = 0;
    public static final int attrSet31Index1 = 1;
    public static final int attrSet31Index2 = 2;
    public static final int attrSet31Index3 = 3;
    public static final int attrSet31Index4 = 4;
    public static final int attrSet31Index5 = 5;
    public static final int attrSet31Index6 = 6;
    public static final int attrSet31Index7 = 7;
    public static final int attrSet31Index8 = 8;
    public static final int attrSet31Index9 = 9;
    public static final int attrSet31Index10 = 10;
    public static final int attrSet31Index12 = 12;
    public static final int attrSet31Index14 = 14;

    /**
     * Fifty values at positions 0 to 49, the largest set here. Most of it is made of short
     * consecutive runs, such as 2130968712 to 2130968721 at positions 2 to 11.
     */
    public static final int[] attrSet32 = {16842906, 16843088, 2130968712, 2130968713, 2130968714, 2130968715,
            2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968920, 2130968921,
            2130968922, 2130968923, 2130968924, 2130968925, 2130968983, 2130968984, 2130968985, 2130968986,
            2130968987, 2130968988, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002,
            2130969065, 2130969066, 2130969067, 2130969068, 2130969075, 2130969076, 2130969077, 2130969078,
            2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969510, 2130969513, 2130969549,
            2130969550, 2130969551, 2130969552, 2130969553};
    public static final int attrSet32Index0 = 0;
    public static final int attrSet32Index1 = 1;
    public static final int attrSet32Index2 = 2;
    public static final int attrSet32Index3 = 3;
    public static final int attrSet32Index4 = 4;
    public static final int attrSet32Index5 = 5;
    public static final int attrSet32Index6 = 6;
    public static final int attrSet32Index7 = 7;
    public static final int attrSet32Index8 = 8;
    public static final int attrSet32Index9 = 9;
    public static final int attrSet32Index10 = 10;
    public static final int attrSet32Index11 = 11;
    public static final int attrSet32Index12 = 12;
    public static final int attrSet32Index13 = 13;
    public static final int attrSet32Index14 = 14;
    public static final int attrSet32Index15 = 15;
    public static final int attrSet32Index16 = 16;
    public static final int attrSet32Index17 = 17;
    public static final int attrSet32Index18 = 18;
    public static final int attrSet32Index19 = 19;
    public static final int attrSet32Index20 = 20;
    public static final int attrSet32Index21 = 21;
    public static final int attrSet32Index22 = 22;
    public static final int attrSet32Index23 = 23;
    public static final int attrSet32Index24 = 24;
    public static final int attrSet32Index25 = 25;
    public static final int attrSet32Index26 = 26;
    public static final int attrSet32Index27 = 27;
    public static final int attrSet32Index28 = 28;
    public static final int attrSet32Index29 = 29;
    public static final int attrSet32Index30 = 30;
    public static final int attrSet32Index31 = 31;
    public static final int attrSet32Index32 = 32;
    public static final int attrSet32Index33 = 33;
    public static final int attrSet32Index34 = 34;
    public static final int attrSet32Index35 = 35;
    public static final int attrSet32Index36 = 36;
    public static final int attrSet32Index37 = 37;
    public static final int attrSet32Index38 = 38;
    public static final int attrSet32Index39 = 39;
    public static final int attrSet32Index40 = 40;
    public static final int attrSet32Index41 = 41;
    public static final int attrSet32Index42 = 42;
    public static final int attrSet32Index45 = 45;
    public static final int attrSet32Index46 = 46;
    public static final int attrSet32Index47 = 47;
    public static final int attrSet32Index48 = 48;
    /**
     * attrSet32[attrSet32Index49] returns 2130969553, the final entry.
     */
    public static final int attrSet32Index49 = 49;

    /**
     * Three values, opening with 16842804, the same first value as attrSet07 and attrSet23.
     */
    public static final int[] attrSet33 = {16842804, 2130968991, 2130968992};
    public static final int attrSet33Index0 = 0;
    public static final int attrSet33Index1 = 1;
    /**
     * attrSet33Index2 reads 2130968992, the last entry of the final set.
     */
    public static final int attrSet33Index2 = 2;
}
