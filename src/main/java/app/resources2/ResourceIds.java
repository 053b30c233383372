/*
 * Holds two kinds of fixed int data and no methods: the constants RES_1 to RES_326, each holding a
 * small value from 0 to 66, and the arrays STYLEABLE_1 to STYLEABLE_135, each listing larger int
 * values. Nothing in this class links a constant to an array. A caller picks an array and reads
 * the entry at some position, and an index value is only in range for an array with more entries
 * than that value. The constants are compile-time constants that get copied into the classes that
 * use them. The arrays are built once, when the class is initialized, and every reader shares
 * them.
 */
package app.resources2;

// Attribute index constants and the styleable attribute id arrays they index into.
public final class ResourceIds {

/**
 * Every RES constant is a static final int set from a literal, so the compiler copies its value
 * into each class that reads it. Changing a value here has no effect on those classes until they
 * are recompiled. Reading such a constant does not trigger initialization of ResourceIds. As an
 * array position, 1 needs at least two entries, so on a one-entry array such as STYLEABLE_2 it
 * throws ArrayIndexOutOfBoundsException.
 */
public static final int RES_1 = 1;

/**
 * Value 9 reads the tenth entry of an array. It is in range for STYLEABLE_1, which has 29 entries
 * with indices 0 to 28. It lies beyond the end of the eight-entry STYLEABLE_7, whose last index is
 * 7.
 */
public static final int RES_2 = 9;

/**
 * 7 is exactly the last valid index of an eight-entry array such as STYLEABLE_7 or STYLEABLE_11,
 * so 7 + 1 would already be out of range there.
 */
public static final int RES_3 = 7;

/**
 * 61 needs an array of at least 62 entries. Among the arrays here, only STYLEABLE_18, _35, _36,
 * _38, _63 and _125 are that long. In the 67-entry STYLEABLE_125 it selects the sixth entry from
 * the end.
 */
public static final int RES_4 = 61;

/**
 * Zero selects the first entry of any non-empty array. On the empty STYLEABLE_4 even 0 throws
 * ArrayIndexOutOfBoundsException. RES_9, RES_11, RES_13 and others also hold 0, and a switch over
 * an int can use only one of them as a case label, because duplicate case labels do not compile.
 */
public static final int RES_5 = 0;

/**
 * 10 is one past the end of a ten-entry array. STYLEABLE_50, STYLEABLE_73, STYLEABLE_74,
 * STYLEABLE_88 and STYLEABLE_109 each have ten entries, so their indices stop at 9.
 */
public static final int RES_6 = 10;

/**
 * 8 is the last valid index of a nine-entry array such as STYLEABLE_20, STYLEABLE_64 or
 * STYLEABLE_86. On the eight-entry STYLEABLE_7 it is one past the end.
 */
public static final int RES_7 = 8;

/**
 * 62 needs at least 63 entries, which rules out every array here except the six that are longer
 * than 61 entries. For example, STYLEABLE_26 stops at index 41.
 */
public static final int RES_8 = 62;

/**
 * Holds the same value as RES_5, so RES_5 == RES_9 is true. Once either is stored in a variable,
 * nothing at run time can tell which constant it came from.
 */
public static final int RES_9 = 0;

public static final int RES_10 = 1;

public static final int RES_11 = 0;

/**
 * 11 is one past the end of the eleven-entry arrays STYLEABLE_41, STYLEABLE_110 and STYLEABLE_130,
 * whose last index is 10. It is in range for STYLEABLE_1 and longer arrays.
 */
public static final int RES_12 = 11;

public static final int RES_13 = 0;

public static final int RES_14 = 9;

/**
 * 63 needs at least 64 entries. STYLEABLE_125 has 67 entries, so 63 is its fourth index from the
 * end, and STYLEABLE_63 with 76 entries also holds it.
 */
public static final int RES_15 = 63;

public static final int RES_16 = 1;

public static final int RES_17 = 1;

/**
 * 12 falls just past the end of the twelve-entry arrays STYLEABLE_19, STYLEABLE_21, STYLEABLE_54,
 * STYLEABLE_60, STYLEABLE_105 and STYLEABLE_129, which end at index 11.
 */
public static final int RES_18 = 12;

public static final int RES_19 = 1;

public static final int RES_20 = 10;

/**
 * 64 needs at least 65 entries. In STYLEABLE_125 (67 entries) it selects the third entry from the
 * end.
 */
public static final int RES_21 = 64;

public static final int RES_22 = 0;

public static final int RES_23 = 2;

public static final int RES_24 = 0;

public static final int RES_25 = 2;

/**
 * 13 is one past the end of the thirteen-entry arrays STYLEABLE_25, STYLEABLE_62 and STYLEABLE_75.
 * It is also the position at which STYLEABLE_23 starts the seven values that make up STYLEABLE_57.
 */
public static final int RES_26 = 13;

public static final int RES_27 = 2;

public static final int RES_28 = 11;

/**
 * 65 needs at least 66 entries. In STYLEABLE_125 it is the second-to-last index, since that
 * array's indices run from 0 to 66.
 */
public static final int RES_29 = 65;

public static final int RES_30 = 1;

public static final int RES_31 = 3;

public static final int RES_32 = 1;

public static final int RES_33 = 0;

public static final int RES_34 = 3;

public static final int RES_35 = 12;

/**
 * 66 is the largest value held by any RES constant. STYLEABLE_125 has exactly 67 entries, so 66 is
 * its last valid index and 66 + 1 would throw there. All six arrays longer than 61 entries accept
 * it.
 */
public static final int RES_36 = 66;

public static final int RES_37 = 2;

public static final int RES_38 = 4;

public static final int RES_39 = 2;

public static final int RES_40 = 1;

public static final int RES_41 = 4;

public static final int RES_42 = 13;

public static final int RES_43 = 3;

public static final int RES_44 = 5;

public static final int RES_45 = 2;

public static final int RES_46 = 0;

public static final int RES_47 = 5;

/**
 * 14 is one past the end of the fourteen-entry arrays STYLEABLE_56, STYLEABLE_94 and
 * STYLEABLE_119.
 */
public static final int RES_48 = 14;

public static final int RES_49 = 0;

public static final int RES_50 = 4;

public static final int RES_51 = 6;

public static final int RES_52 = 1;

public static final int RES_53 = 6;

/**
 * 15 is the last valid index of the sixteen-entry STYLEABLE_123.
 */
public static final int RES_54 = 15;

public static final int RES_55 = 1;

public static final int RES_56 = 5;

public static final int RES_57 = 7;

public static final int RES_58 = 0;

public static final int RES_59 = 7;

/**
 * 16 is one past the end of STYLEABLE_123 (16 entries). It is the last index of the
 * seventeen-entry arrays STYLEABLE_46 and STYLEABLE_108.
 */
public static final int RES_60 = 16;

public static final int RES_61 = 2;

public static final int RES_62 = 6;

public static final int RES_63 = 8;

public static final int RES_64 = 1;

public static final int RES_65 = 0;

public static final int RES_66 = 8;

/**
 * 17 falls just past the end of STYLEABLE_46 and STYLEABLE_108, which have seventeen entries each.
 */
public static final int RES_67 = 17;

public static final int RES_68 = 7;

public static final int RES_69 = 9;

public static final int RES_70 = 2;

public static final int RES_71 = 1;

public static final int RES_72 = 9;

/**
 * 18 is the last valid index of the nineteen-entry arrays STYLEABLE_58 and STYLEABLE_98.
 */
public static final int RES_73 = 18;

public static final int RES_74 = 8;

public static final int RES_75 = 10;

public static final int RES_76 = 3;

public static final int RES_77 = 10;

/**
 * 19 steps one past the end of STYLEABLE_58 and STYLEABLE_98, whose indices run from 0 to 18.
 */
public static final int RES_78 = 19;

public static final int RES_79 = 9;

public static final int RES_80 = 11;

public static final int RES_81 = 4;

public static final int RES_82 = 0;

public static final int RES_83 = 0;

public static final int RES_84 = 11;

/**
 * 20 is the last valid index of the 21-entry arrays STYLEABLE_59, STYLEABLE_61 and STYLEABLE_71.
 */
public static final int RES_85 = 20;

public static final int RES_86 = 10;

public static final int RES_87 = 12;

public static final int RES_88 = 5;

public static final int RES_89 = 1;

public static final int RES_90 = 12;

/**
 * 21 is one past the end of STYLEABLE_59, STYLEABLE_61 and STYLEABLE_71. It is in range for the
 * 22-entry STYLEABLE_17, STYLEABLE_23 and STYLEABLE_111.
 */
public static final int RES_91 = 21;

public static final int RES_92 = 11;

public static final int RES_93 = 13;

public static final int RES_94 = 6;

public static final int RES_95 = 2;

public static final int RES_96 = 13;

/**
 * 22 equals the length of STYLEABLE_17, STYLEABLE_23 and STYLEABLE_111, so it is one past their
 * last index of 21.
 */
public static final int RES_97 = 22;

public static final int RES_98 = 14;

public static final int RES_99 = 7;

public static final int RES_100 = 14;

/**
 * 23 is one past the end of the 23-entry arrays STYLEABLE_31 and STYLEABLE_85.
 */
public static final int RES_101 = 23;

public static final int RES_102 = 1;

public static final int RES_103 = 15;

public static final int RES_104 = 8;

public static final int RES_105 = 0;

public static final int RES_106 = 15;

public static final int RES_107 = 24;

public static final int RES_108 = 2;

public static final int RES_109 = 16;

public static final int RES_110 = 9;

public static final int RES_111 = 1;

public static final int RES_112 = 16;

public static final int RES_113 = 25;

public static final int RES_114 = 3;

public static final int RES_115 = 17;

public static final int RES_116 = 10;

public static final int RES_117 = 2;

public static final int RES_118 = 0;

public static final int RES_119 = 17;

/**
 * 26 equals the length of STYLEABLE_122, so it is just out of range there. That array's last index
 * is 25.
 */
public static final int RES_120 = 26;

public static final int RES_121 = 4;

public static final int RES_122 = 18;

public static final int RES_123 = 11;

public static final int RES_124 = 18;

public static final int RES_125 = 27;

public static final int RES_126 = 5;

public static final int RES_127 = 19;

public static final int RES_128 = 12;

public static final int RES_129 = 19;

public static final int RES_130 = 28;

public static final int RES_131 = 6;

public static final int RES_132 = 20;

public static final int RES_133 = 0;

public static final int RES_134 = 13;

public static final int RES_135 = 0;

public static final int RES_136 = 0;

public static final int RES_137 = 20;

/**
 * 29 equals the length of STYLEABLE_1, whose indices stop at 28, so reading STYLEABLE_1 at 29
 * throws.
 */
public static final int RES_138 = 29;

public static final int RES_139 = 7;

public static final int RES_140 = 21;

public static final int RES_141 = 1;

public static final int RES_142 = 14;

public static final int RES_143 = 1;

public static final int RES_144 = 1;

public static final int RES_145 = 21;

/**
 * 30 is one past the end of the thirty-entry STYLEABLE_127 and in range for the 35-entry
 * STYLEABLE_96.
 */
public static final int RES_146 = 30;

public static final int RES_147 = 8;

/**
 * Holds the same value as RES_152 and RES_97, so those three cannot serve as separate case labels
 * in one switch.
 */
public static final int RES_148 = 22;

public static final int RES_149 = 15;

public static final int RES_150 = 2;

public static final int RES_151 = 2;

/**
 * 22, shared with RES_97 and RES_148. An == comparison among these three is always true.
 */
public static final int RES_152 = 22;

public static final int RES_153 = 31;

public static final int RES_154 = 23;

public static final int RES_155 = 16;

public static final int RES_156 = 3;

public static final int RES_157 = 3;

public static final int RES_158 = 23;

public static final int RES_159 = 32;

public static final int RES_160 = 24;

/**
 * Shares 0 with RES_5, RES_9 and many other constants, so any of them selects the first entry of
 * the same array.
 */
public static final int RES_161 = 0;

public static final int RES_162 = 19;

public static final int RES_163 = 4;

public static final int RES_164 = 4;

public static final int RES_165 = 24;

public static final int RES_166 = 33;

public static final int RES_167 = 0;

public static final int RES_168 = 25;

public static final int RES_169 = 20;

public static final int RES_170 = 5;

public static final int RES_171 = 25;

public static final int RES_172 = 34;

public static final int RES_173 = 1;

public static final int RES_174 = 26;

public static final int RES_175 = 0;

public static final int RES_176 = 6;

/**
 * 35 equals the length of STYLEABLE_96, so it is one past that array's last index of 34. It is in
 * range for the 42-entry STYLEABLE_26 and for every longer array.
 */
public static final int RES_177 = 35;

public static final int RES_178 = 27;

public static final int RES_179 = 1;

public static final int RES_180 = 0;

public static final int RES_181 = 7;

public static final int RES_182 = 0;

public static final int RES_183 = 36;

public static final int RES_184 = 0;

public static final int RES_185 = 28;

public static final int RES_186 = 1;

public static final int RES_187 = 8;

public static final int RES_188 = 1;

public static final int RES_189 = 37;

public static final int RES_190 = 1;

public static final int RES_191 = 29;

public static final int RES_192 = 2;

public static final int RES_193 = 9;

public static final int RES_194 = 2;

/**
 * 38 is in range for STYLEABLE_26 (indices 0 to 41) and for the six arrays longer than 61 entries.
 * It is out of range for all shorter ones.
 */
public static final int RES_195 = 38;

public static final int RES_196 = 2;

public static final int RES_197 = 30;

public static final int RES_198 = 3;

/**
 * 39 is also held by RES_250, so the two constants are interchangeable as values.
 */
public static final int RES_199 = 39;

public static final int RES_200 = 3;

public static final int RES_201 = 31;

public static final int RES_202 = 0;

public static final int RES_203 = 1;

public static final int RES_204 = 4;

/**
 * Equals RES_258; both hold 40.
 */
public static final int RES_205 = 40;

public static final int RES_206 = 4;

public static final int RES_207 = 32;

public static final int RES_208 = 1;

public static final int RES_209 = 2;

public static final int RES_210 = 5;

/**
 * Equals RES_265; both hold 41, the last valid index of the 42-entry STYLEABLE_26.
 */
public static final int RES_211 = 41;

public static final int RES_212 = 5;

public static final int RES_213 = 33;

public static final int RES_214 = 2;

public static final int RES_215 = 3;

public static final int RES_216 = 6;

/**
 * 42 equals the length of STYLEABLE_26, so it is one past that array's end. Only the six arrays
 * longer than 61 entries accept this value.
 */
public static final int RES_217 = 42;

public static final int RES_218 = 6;

public static final int RES_219 = 34;

public static final int RES_220 = 4;

public static final int RES_221 = 0;

public static final int RES_222 = 7;

public static final int RES_223 = 43;

public static final int RES_224 = 0;

public static final int RES_225 = 7;

public static final int RES_226 = 35;

public static final int RES_227 = 6;

public static final int RES_228 = 0;

public static final int RES_229 = 1;

public static final int RES_230 = 8;

public static final int RES_231 = 44;

public static final int RES_232 = 1;

public static final int RES_233 = 8;

public static final int RES_234 = 36;

public static final int RES_235 = 7;

public static final int RES_236 = 1;

public static final int RES_237 = 2;

public static final int RES_238 = 9;

public static final int RES_239 = 45;

public static final int RES_240 = 2;

public static final int RES_241 = 9;

public static final int RES_242 = 37;

public static final int RES_243 = 8;

public static final int RES_244 = 2;

public static final int RES_245 = 3;

public static final int RES_246 = 10;

public static final int RES_247 = 46;

public static final int RES_248 = 3;

public static final int RES_249 = 10;

/**
 * Same value, 39, as RES_199.
 */
public static final int RES_250 = 39;

public static final int RES_251 = 9;

public static final int RES_252 = 3;

public static final int RES_253 = 4;

public static final int RES_254 = 12;

public static final int RES_255 = 47;

public static final int RES_256 = 4;

public static final int RES_257 = 11;

/**
 * Same value, 40, as RES_205.
 */
public static final int RES_258 = 40;

public static final int RES_259 = 4;

public static final int RES_260 = 5;

public static final int RES_261 = 14;

public static final int RES_262 = 48;

public static final int RES_263 = 5;

public static final int RES_264 = 12;

/**
 * Same value, 41, as RES_211.
 */
public static final int RES_265 = 41;

public static final int RES_266 = 0;

public static final int RES_267 = 6;

public static final int RES_268 = 49;

public static final int RES_269 = 6;

public static final int RES_270 = 13;

public static final int RES_271 = 1;

public static final int RES_272 = 0;

public static final int RES_273 = 7;

public static final int RES_274 = 0;

public static final int RES_275 = 50;

public static final int RES_276 = 7;

public static final int RES_277 = 14;

public static final int RES_278 = 0;

public static final int RES_279 = 2;

public static final int RES_280 = 1;

public static final int RES_281 = 51;

public static final int RES_282 = 15;

public static final int RES_283 = 1;

public static final int RES_284 = 3;

public static final int RES_285 = 2;

public static final int RES_286 = 0;

public static final int RES_287 = 52;

public static final int RES_288 = 16;

public static final int RES_289 = 2;

public static final int RES_290 = 4;

public static final int RES_291 = 3;

public static final int RES_292 = 1;

public static final int RES_293 = 53;

public static final int RES_294 = 0;

public static final int RES_295 = 17;

public static final int RES_296 = 3;

public static final int RES_297 = 5;

public static final int RES_298 = 4;

public static final int RES_299 = 2;

public static final int RES_300 = 54;

public static final int RES_301 = 1;

public static final int RES_302 = 18;

public static final int RES_303 = 4;

public static final int RES_304 = 6;

public static final int RES_305 = 5;

/**
 * 3 needs at least four entries, so it throws on the three-entry STYLEABLE_13, STYLEABLE_70 or
 * STYLEABLE_135.
 */
public static final int RES_306 = 3;

public static final int RES_307 = 55;

public static final int RES_308 = 2;

public static final int RES_309 = 19;

public static final int RES_310 = 5;

public static final int RES_311 = 7;

public static final int RES_312 = 6;

public static final int RES_313 = 4;

public static final int RES_314 = 56;

public static final int RES_315 = 20;

public static final int RES_316 = 6;

public static final int RES_317 = 8;

public static final int RES_318 = 7;

public static final int RES_319 = 5;

/**
 * 59 is in range only for the arrays with more than 59 entries: STYLEABLE_18, _35, _36, _38, _63
 * and _125.
 */
public static final int RES_320 = 59;

public static final int RES_321 = 0;

public static final int RES_322 = 9;

public static final int RES_323 = 8;

public static final int RES_324 = 0;

public static final int RES_325 = 6;

/**
 * 60 needs at least 61 entries. In the 67-entry STYLEABLE_125 it selects the seventh entry from
 * the end.
 */
public static final int RES_326 = 60;

/**
 * The final modifier on each STYLEABLE array fixes only the reference. The array is created once
 * during class initialization, and each read returns that same instance. A write to one of its
 * elements is therefore seen by every other reader, so a caller that needs a changed list should
 * work on a copy, for example from Arrays.copyOf. This array has 29 entries, with valid indices 0
 * to 28, and its values rise strictly from first to last.
 */
public static final int[] STYLEABLE_1 = {
            2130968656,
            2130968663,
            2130968664,
            2130968917,
            2130968918,
            2130968919,
            2130968920,
            2130968921,
            2130968922,
            2130968960,
            2130968990,
            2130968991,
            2130969027,
            2130969147,
            2130969154,
            2130969160,
            2130969161,
            2130969165,
            2130969185,
            2130969208,
            2130969350,
            2130969486,
            2130969546,
            2130969565,
            2130969566,
            2130969700,
            2130969704,
            2130969839,
            2130969852,
        };

/**
 * Has one entry, so 0 is its only valid index. The same value opens STYLEABLE_40, STYLEABLE_65 and
 * STYLEABLE_96.
 */
public static final int[] STYLEABLE_2 = {
            16842931,
        };

/**
 * Has a single entry. Its value is also the first entry of STYLEABLE_25 and sits at index 11 of
 * STYLEABLE_35.
 */
public static final int[] STYLEABLE_3 = {
            16843071,
        };

/**
 * Has length 0. A loop over it runs zero times, and reading any index, 0 included, throws
 * ArrayIndexOutOfBoundsException.
 */
public static final int[] STYLEABLE_4 = {
        };

/**
 * Five of its six values also occur in STYLEABLE_1, but at different positions. For example,
 * 2130969704 is index 4 here and index 26 in STYLEABLE_1, so an index is only meaningful with the
 * one array it was chosen for.
 */
public static final int[] STYLEABLE_5 = {
            2130968656,
            2130968663,
            2130968852,
            2130969147,
            2130969704,
            2130969852,
        };

/**
 * Has two entries, so indices 0 and 1 are its only valid positions.
 */
public static final int[] STYLEABLE_6 = {
            2130969055,
            2130969191,
        };

/**
 * Has eight entries in ascending order. A value near 16.8 million comes first, then values above
 * 2.13 billion. Even the largest values in this class, such as 2130969931 in STYLEABLE_73, stay
 * below Integer.MAX_VALUE (2147483647), so none of these literals is negative.
 */
public static final int[] STYLEABLE_7 = {
            16842994,
            2130968717,
            2130968718,
            2130969339,
            2130969340,
            2130969481,
            2130969639,
            2130969643,
        };

/**
 * Holds the same six values in the same order as STYLEABLE_116. The two are separate arrays, so
 * STYLEABLE_8 == STYLEABLE_116 is false while Arrays.equals on them is true, and writing to one
 * does not change the other.
 */
public static final int[] STYLEABLE_8 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533,
        };

/**
 * 16843161 is index 1 here but index 0 in STYLEABLE_10 and STYLEABLE_117. Moving between these
 * arrays therefore needs the index that belongs to each one.
 */
public static final int[] STYLEABLE_9 = {
            16842960,
            16843161,
        };

/**
 * Four entries. Its first value is the same as the second entry of STYLEABLE_9.
 */
public static final int[] STYLEABLE_10 = {
            16843161,
            16843849,
            16843850,
            16843851,
        };

/**
 * Eight entries, so index 7 is its last. It holds 2130969027, which is also the single entry of
 * STYLEABLE_43.
 */
public static final int[] STYLEABLE_11 = {
            16842964,
            16843919,
            16844096,
            2130969027,
            2130969056,
            2130969329,
            2130969330,
            2130969690,
        };

/**
 * Four entries. The run from 2130969684 to 2130969688 skips 2130969686, which appears instead in
 * STYLEABLE_75, so values here are not always consecutive.
 */
public static final int[] STYLEABLE_12 = {
            2130969684,
            2130969685,
            2130969687,
            2130969688,
        };

/**
 * Three consecutive values. An index of 3 or more throws on this array.
 */
public static final int[] STYLEABLE_13 = {
            2130969324,
            2130969325,
            2130969326,
        };

public static final int[] STYLEABLE_14 = {
            16843033,
            2130969674,
            2130969837,
            2130969838,
        };

public static final int[] STYLEABLE_15 = {
            16843074,
            2130969833,
            2130969834,
            2130969835,
        };

/**
 * Seven entries, starting with 16842804. STYLEABLE_17, STYLEABLE_26, STYLEABLE_81, STYLEABLE_126
 * and STYLEABLE_128 also start with that value.
 */
public static final int[] STYLEABLE_16 = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667,
        };

/**
 * 22 entries, indices 0 to 21, so any index of 22 or more, such as RES_97, is out of range.
 */
public static final int[] STYLEABLE_17 = {
            16842804,
            2130968650,
            2130968651,
            2130968652,
            2130968653,
            2130968654,
            2130969006,
            2130969007,
            2130969008,
            2130969009,
            2130969011,
            2130969012,
            2130969013,
            2130969014,
            2130969031,
            2130969091,
            2130969124,
            2130969133,
            2130969236,
            2130969332,
            2130969754,
            2130969809,
        };

/**
 * The longest array here, with 127 entries and indices 0 to 126. Every RES value from 0 to 66 is
 * in range for it. Inserting or removing an entry shifts every later position by one, which
 * changes what each index selects.
 */
public static final int[] STYLEABLE_18 = {
            16842839,
            16842926,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968591,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968611,
            2130968616,
            2130968623,
            2130968624,
            2130968625,
            2130968626,
            2130968649,
            2130968692,
            2130968710,
            2130968711,
            2130968712,
            2130968713,
            2130968714,
            2130968720,
            2130968721,
            2130968799,
            2130968809,
            2130968865,
            2130968866,
            2130968867,
            2130968869,
            2130968870,
            2130968871,
            2130968872,
            2130968889,
            2130968891,
            2130968902,
            2130968932,
            2130968981,
            2130968986,
            2130968987,
            2130968996,
            2130969001,
            2130969018,
            2130969019,
            2130969023,
            2130969024,
            2130969026,
            2130969160,
            2130969179,
            2130969335,
            2130969336,
            2130969337,
            2130969338,
            2130969341,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969516,
            2130969517,
            2130969518,
            2130969545,
            2130969547,
            2130969574,
            2130969576,
            2130969577,
            2130969578,
            2130969606,
            2130969611,
            2130969616,
            2130969617,
            2130969661,
            2130969662,
            2130969717,
            2130969777,
            2130969779,
            2130969780,
            2130969781,
            2130969783,
            2130969784,
            2130969785,
            2130969786,
            2130969797,
            2130969798,
            2130969854,
            2130969855,
            2130969857,
            2130969858,
            2130969900,
            2130969915,
            2130969916,
            2130969917,
            2130969918,
            2130969919,
            2130969920,
            2130969921,
            2130969922,
            2130969923,
            2130969924,
        };

/**
 * Twelve entries, so its last index is 11 and a value of 12, such as RES_18, is out of range.
 */
public static final int[] STYLEABLE_19 = {
            2130968657,
            2130968667,
            2130968668,
            2130968670,
            2130968671,
            2130968672,
            2130969162,
            2130969163,
            2130969398,
            2130969494,
            2130969898,
            2130969899,
        };

public static final int[] STYLEABLE_20 = {
            16843065,
            2130969152,
            2130969186,
            2130969441,
            2130969628,
            2130969630,
            2130969866,
            2130969869,
            2130969871,
        };

public static final int[] STYLEABLE_21 = {
            2130968665,
            2130969027,
            2130969076,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969155,
            2130969485,
            2130969509,
            2130969511,
            2130969512,
        };

public static final int[] STYLEABLE_22 = {
            16843072,
            2130969202,
        };

/**
 * 22 entries. Its positions 13 to 19 hold the same seven values, in the same order, as
 * STYLEABLE_57. For i from 0 to 6, STYLEABLE_57[i] equals STYLEABLE_23[i + 13].
 */
public static final int[] STYLEABLE_23 = {
            16843039,
            16843040,
            16843840,
            2130968665,
            2130968679,
            2130968680,
            2130968681,
            2130968682,
            2130968683,
            2130968685,
            2130968686,
            2130968687,
            2130969140,
            2130969355,
            2130969356,
            2130969357,
            2130969509,
            2130969511,
            2130969512,
            2130969515,
            2130969621,
            2130969624,
        };

/**
 * Has one entry; any index other than 0 throws.
 */
public static final int[] STYLEABLE_24 = {
            2130968633,
        };

/**
 * Thirteen entries. Its first value equals the single entry of STYLEABLE_3.
 */
public static final int[] STYLEABLE_25 = {
            16843071,
            16843072,
            2130968727,
            2130968728,
            2130968729,
            2130968731,
            2130968732,
            2130968733,
            2130968923,
            2130968924,
            2130968926,
            2130968927,
            2130968929,
        };

/**
 * 42 entries with indices 0 to 41. Index values of 42 and above work only on the six longer
 * arrays.
 */
public static final int[] STYLEABLE_26 = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968802,
            2130968803,
            2130968807,
            2130968808,
            2130968810,
            2130968811,
            2130968812,
            2130968814,
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130968820,
            2130968825,
            2130968826,
            2130968827,
            2130968829,
            2130968845,
            2130968846,
            2130968847,
            2130968848,
            2130968849,
            2130968850,
            2130968851,
            2130969043,
            2130969153,
            2130969166,
            2130969171,
            2130969590,
            2130969621,
            2130969624,
            2130969635,
            2130969799,
            2130969814,
        };

/**
 * Seven entries. Its last two values, 2130969618 and 2130969646, are also the last two entries of
 * STYLEABLE_72.
 */
public static final int[] STYLEABLE_27 = {
            2130968801,
            2130968821,
            2130968822,
            2130968823,
            2130969618,
            2130969644,
            2130969646,
        };

/**
 * Three entries, valid indices 0 to 2.
 */
public static final int[] STYLEABLE_28 = {
            2130969187,
            2130969189,
            2130969190,
        };

public static final int[] STYLEABLE_29 = {
            2130968841,
            2130968844,
        };

public static final int[] STYLEABLE_30 = {
            2130968842,
            2130969386,
            2130969619,
        };

/**
 * 23 entries, indices 0 to 22. A value of 23, such as RES_101, is one past its end.
 */
public static final int[] STYLEABLE_31 = {
            2130968856,
            2130968857,
            2130968858,
            2130968930,
            2130969058,
            2130969059,
            2130969060,
            2130969061,
            2130969062,
            2130969063,
            2130969064,
            2130969065,
            2130969074,
            2130969135,
            2130969402,
            2130969600,
            2130969602,
            2130969691,
            2130969839,
            2130969841,
            2130969842,
            2130969849,
            2130969853,
        };

/**
 * Two consecutive values; 0 and 1 are the only valid indices.
 */
public static final int[] STYLEABLE_32 = {
            2130969247,
            2130969248,
        };

/**
 * Five entries, three from the lower band followed by two from the upper band.
 */
public static final int[] STYLEABLE_33 = {
            16843173,
            16843551,
            16844359,
            2130968634,
            2130969232,
        };

public static final int[] STYLEABLE_34 = {
            16843015,
            2130968715,
            2130968722,
            2130968723,
        };

/**
 * 124 entries. Its first 13 values match the first 13 of STYLEABLE_38. STYLEABLE_38 then inserts
 * 16843189 and 16843190, so 16843551 sits at index 13 here but at index 15 there.
 */
public static final int[] STYLEABLE_35 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968638,
            2130968639,
            2130968674,
            2130968675,
            2130968676,
            2130968794,
            2130968912,
            2130968913,
            2130969005,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969143,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969299,
            2130969300,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969314,
            2130969328,
            2130969475,
            2130969476,
            2130969524,
            2130969532,
            2130969538,
            2130969568,
            2130969569,
            2130969570,
            2130969874,
            2130969876,
            2130969878,
            2130969905,
        };

/**
 * 115 entries with indices 0 to 114, so every RES value is in range. Its second value differs from
 * the second value of STYLEABLE_35 and STYLEABLE_38, so equal positions do not hold equal values
 * across these arrays.
 */
public static final int[] STYLEABLE_36 = {
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843701,
            16843702,
            16843840,
            16844091,
            16844092,
            2130968674,
            2130968675,
            2130968676,
            2130968794,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130968837,
            2130968909,
            2130968912,
            2130968913,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969143,
            2130969240,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969299,
            2130969300,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969314,
            2130969319,
            2130969328,
        };

public static final int[] STYLEABLE_37 = {
            2130968915,
            2130969537,
        };

/**
 * 122 entries, indices 0 to 121. It shares most of its values with STYLEABLE_35, but the inserts
 * at index 13 and later mean the same value usually sits at a different index in each.
 */
public static final int[] STYLEABLE_38 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968638,
            2130968639,
            2130968674,
            2130968675,
            2130968676,
            2130968794,
            2130968908,
            2130968912,
            2130968913,
            2130968978,
            2130969005,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122,
            2130969143,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969299,
            2130969300,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969314,
            2130969328,
            2130969475,
            2130969476,
            2130969524,
            2130969532,
            2130969538,
            2130969570,
            2130969876,
            2130969878,
        };

/**
 * Two entries.
 */
public static final int[] STYLEABLE_39 = {
            2130969231,
            2130969689,
        };

/**
 * Seven entries. Its first value is the single entry of STYLEABLE_2.
 */
public static final int[] STYLEABLE_40 = {
            16842931,
            2130969244,
            2130969245,
            2130969246,
            2130969298,
            2130969312,
            2130969313,
        };

/**
 * Eleven entries, so the highest valid index is 10.
 */
public static final int[] STYLEABLE_41 = {
            2130968647,
            2130968954,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968961,
            2130968962,
            2130968963,
            2130969437,
        };

/**
 * Eight entries, indices 0 to 7.
 */
public static final int[] STYLEABLE_42 = {
            2130968645,
            2130968646,
            2130968673,
            2130968864,
            2130969010,
            2130969139,
            2130969660,
            2130969821,
        };

/**
 * A single entry. The same value also appears in STYLEABLE_1, _11, _21, _44, _46, _71, _94, _96
 * and _113, at different positions.
 */
public static final int[] STYLEABLE_43 = {
            2130969027,
        };

/**
 * Six entries, indices 0 to 5.
 */
public static final int[] STYLEABLE_44 = {
            2130968855,
            2130969027,
            2130969066,
            2130969153,
            2130969635,
            2130969640,
        };

/**
 * Two entries. Its first value is the whole content of STYLEABLE_47, so index 0 gives the same
 * number in both arrays while index 1 exists only here.
 */
public static final int[] STYLEABLE_45 = {
            2130968677,
            2130968678,
        };

/**
 * Seventeen entries, indices 0 to 16. It contains the adjacent pair 2130969621, 2130969624, which
 * is the whole of STYLEABLE_79.
 */
public static final int[] STYLEABLE_46 = {
            16842766,
            2130968665,
            2130968666,
            2130968691,
            2130969027,
            2130969043,
            2130969081,
            2130969082,
            2130969153,
            2130969164,
            2130969400,
            2130969563,
            2130969590,
            2130969621,
            2130969624,
            2130969635,
            2130969893,
        };

/**
 * A single entry, equal to the first entry of STYLEABLE_45.
 */
public static final int[] STYLEABLE_47 = {
            2130968677,
        };

public static final int[] STYLEABLE_48 = {
            2130969219,
            2130969333,
        };

/**
 * Seven consecutive values from 2130969125 to 2130969131.
 */
public static final int[] STYLEABLE_49 = {
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969129,
            2130969130,
            2130969131,
        };

/**
 * Ten entries, indices 0 to 9, so a value of 10, such as RES_6, is out of range.
 */
public static final int[] STYLEABLE_50 = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969123,
            2130969132,
            2130969133,
            2130969134,
            2130969883,
        };

public static final int[] STYLEABLE_51 = {
            16843017,
            16843264,
            2130969136,
        };

/**
 * Three entries. STYLEABLE_53 holds the same values without the middle one, so index 1 gives
 * 16842960 here but 16842961 there.
 */
public static final int[] STYLEABLE_52 = {
            16842755,
            16842960,
            16842961,
        };

/**
 * Two entries. They equal STYLEABLE_52 with its index 1 removed.
 */
public static final int[] STYLEABLE_53 = {
            16842755,
            16842961,
        };

/**
 * Twelve entries, indices 0 to 11.
 */
public static final int[] STYLEABLE_54 = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051,
        };

public static final int[] STYLEABLE_55 = {
            16843173,
            16844052,
        };

/**
 * Fourteen entries, indices 0 to 13.
 */
public static final int[] STYLEABLE_56 = {
            2130968636,
            2130968688,
            2130968709,
            2130968931,
            2130968951,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969507,
            2130969592,
            2130969593,
            2130969597,
            2130969907,
        };

/**
 * Seven entries that repeat, in order, the values at indices 13 to 19 of STYLEABLE_23.
 */
public static final int[] STYLEABLE_57 = {
            2130969355,
            2130969356,
            2130969357,
            2130969509,
            2130969511,
            2130969512,
            2130969515,
        };

/**
 * Nineteen entries, indices 0 to 18.
 */
public static final int[] STYLEABLE_58 = {
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968953,
            2130969138,
            2130969475,
            2130969477,
            2130969874,
            2130969876,
            2130969878,
        };

/**
 * 21 entries. Its first 16 match the first 16 of STYLEABLE_61, but its tail runs from 2130969909
 * to 2130969913 while STYLEABLE_61 runs from 2130969908 to 2130969912. Index 16 therefore reads
 * 2130969909 here and 2130969908 there.
 */
public static final int[] STYLEABLE_59 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968953,
            2130969138,
            2130969475,
            2130969477,
            2130969876,
            2130969878,
            2130969909,
            2130969910,
            2130969911,
            2130969912,
            2130969913,
        };

/**
 * Twelve entries, indices 0 to 11.
 */
public static final int[] STYLEABLE_60 = {
            2130968953,
            2130969005,
            2130969138,
            2130969229,
            2130969477,
            2130969524,
            2130969526,
            2130969527,
            2130969528,
            2130969529,
            2130969647,
            2130969876,
        };

/**
 * 21 entries, aligned with STYLEABLE_59 through index 15. From index 16 on, each value is one less
 * than the value at the same index in STYLEABLE_59.
 */
public static final int[] STYLEABLE_61 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968953,
            2130969138,
            2130969475,
            2130969477,
            2130969876,
            2130969878,
            2130969908,
            2130969909,
            2130969910,
            2130969911,
            2130969912,
        };

/**
 * Thirteen entries, indices 0 to 12.
 */
public static final int[] STYLEABLE_62 = {
            2130969138,
            2130969477,
            2130969478,
            2130969479,
            2130969496,
            2130969498,
            2130969499,
            2130969880,
            2130969881,
            2130969882,
            2130969902,
            2130969903,
            2130969904,
        };

/**
 * 76 entries, indices 0 to 75, so every RES value, up to 66, is in range here.
 */
public static final int[] STYLEABLE_63 = {
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968674,
            2130968675,
            2130968676,
            2130968794,
            2130968912,
            2130968913,
            2130969143,
            2130969252,
            2130969253,
            2130969254,
            2130969255,
            2130969256,
            2130969257,
            2130969258,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969264,
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270,
            2130969271,
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969299,
            2130969300,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969314,
            2130969328,
            2130969399,
            2130969406,
            2130969440,
            2130969444,
        };

/**
 * Nine entries, indices 0 to 8.
 */
public static final int[] STYLEABLE_64 = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968991,
            2130968999,
            2130969407,
            2130969634,
        };

/**
 * Four entries. The first is the single entry of STYLEABLE_2.
 */
public static final int[] STYLEABLE_65 = {
            16842931,
            16842996,
            16842997,
            16843137,
        };

public static final int[] STYLEABLE_66 = {
            2130969184,
            2130969188,
        };

/**
 * Two entries.
 */
public static final int[] STYLEABLE_67 = {
            16843436,
            16843437,
        };

public static final int[] STYLEABLE_68 = {
            2130968658,
            2130968659,
            2130968660,
            2130968661,
        };

/**
 * Six consecutive values from 2130969358 to 2130969363.
 */
public static final int[] STYLEABLE_69 = {
            2130969358,
            2130969359,
            2130969360,
            2130969361,
            2130969362,
            2130969363,
        };

public static final int[] STYLEABLE_70 = {
            16843296,
            2130969641,
            2130969642,
        };

/**
 * 21 entries, indices 0 to 20.
 */
public static final int[] STYLEABLE_71 = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968665,
            2130968666,
            2130968939,
            2130969027,
            2130969165,
            2130969167,
            2130969168,
            2130969169,
            2130969172,
            2130969173,
            2130969590,
            2130969621,
            2130969624,
            2130969692,
            2130969693,
        };

/**
 * Three entries. The last two match the last two of STYLEABLE_27.
 */
public static final int[] STYLEABLE_72 = {
            2130968800,
            2130969618,
            2130969646,
        };

/**
 * Ten entries. It ends with 2130969931, the largest literal in these arrays, which is still below
 * Integer.MAX_VALUE.
 */
public static final int[] STYLEABLE_73 = {
            16843277,
            2130968966,
            2130968967,
            2130968968,
            2130968969,
            2130969492,
            2130969575,
            2130969929,
            2130969930,
            2130969931,
        };

public static final int[] STYLEABLE_74 = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969200,
            2130969212,
            2130969213,
            2130969220,
            2130969221,
            2130969225,
        };

/**
 * Thirteen entries, indices 0 to 12.
 */
public static final int[] STYLEABLE_75 = {
            16843237,
            2130968730,
            2130968802,
            2130968804,
            2130968805,
            2130968806,
            2130968807,
            2130969590,
            2130969621,
            2130969624,
            2130969686,
            2130969692,
            2130969693,
        };

/**
 * Three entries. Without its middle value it equals STYLEABLE_78, so index 1 gives 2130968793 here
 * but 2130969895 there.
 */
public static final int[] STYLEABLE_76 = {
            2130968722,
            2130968793,
            2130969895,
        };

public static final int[] STYLEABLE_77 = {
            2130968992,
            2130968997,
            2130968998,
            2130969000,
            2130969237,
        };

/**
 * Two entries, the first and last values of STYLEABLE_76.
 */
public static final int[] STYLEABLE_78 = {
            2130968722,
            2130969895,
        };

/**
 * The two values 2130969621 and 2130969624. They appear side by side inside several longer arrays,
 * such as STYLEABLE_26, _46, _71, _75, _110 and _125.
 */
public static final int[] STYLEABLE_79 = {
            2130969621,
            2130969624,
        };

/**
 * Three entries. It differs from STYLEABLE_81 only at index 0, so indices 1 and 2 read the same
 * numbers in both.
 */
public static final int[] STYLEABLE_80 = {
            16843958,
            16844159,
            2130969332,
        };

/**
 * Same as STYLEABLE_80 except for the value at index 0.
 */
public static final int[] STYLEABLE_81 = {
            16842804,
            16844159,
            2130969332,
        };

public static final int[] STYLEABLE_82 = {
            2130968843,
            2130969230,
        };

public static final int[] STYLEABLE_83 = {
            2130969351,
            2130969353,
            2130969485,
            2130969701,
            2130969840,
        };

/**
 * Six entries, indices 0 to 5.
 */
public static final int[] STYLEABLE_84 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232,
        };

/**
 * 23 entries, indices 0 to 22.
 */
public static final int[] STYLEABLE_85 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968592,
            2130968612,
            2130968614,
            2130968635,
            2130968916,
            2130969172,
            2130969173,
            2130969495,
            2130969629,
            2130969860,
        };

/**
 * Nine entries, indices 0 to 8.
 */
public static final int[] STYLEABLE_86 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969562,
            2130969694,
        };

/**
 * Six consecutive values from 2130969446 to 2130969451.
 */
public static final int[] STYLEABLE_87 = {
            2130969446,
            2130969447,
            2130969448,
            2130969449,
            2130969450,
            2130969451,
        };

public static final int[] STYLEABLE_88 = {
            2130968638,
            2130968639,
            2130969005,
            2130969474,
            2130969476,
            2130969524,
            2130969568,
            2130969569,
            2130969570,
            2130969876,
        };

public static final int[] STYLEABLE_89 = {
            2130969497,
            2130969500,
        };

public static final int[] STYLEABLE_90 = {
            2130968642,
            2130968952,
            2130969240,
            2130969452,
            2130969475,
            2130969636,
        };

public static final int[] STYLEABLE_91 = {
            2130968970,
            2130969241,
        };

public static final int[] STYLEABLE_92 = {
            2130969751,
            2130969752,
            2130969753,
        };

public static final int[] STYLEABLE_93 = {
            16843093,
            16843097,
            16843173,
            2130969354,
            2130969621,
        };

public static final int[] STYLEABLE_94 = {
            2130968665,
            2130969027,
            2130969198,
            2130969199,
            2130969204,
            2130969205,
            2130969209,
            2130969210,
            2130969211,
            2130969223,
            2130969224,
            2130969225,
            2130969235,
            2130969424,
        };

public static final int[] STYLEABLE_95 = {
            2130969146,
            2130969207,
            2130969425,
            2130969509,
            2130969515,
        };

/**
 * 35 entries, indices 0 to 34, so a value of 35, such as RES_177, is out of range.
 */
public static final int[] STYLEABLE_96 = {
            16842931,
            16842964,
            16842973,
            16843039,
            2130968694,
            2130968997,
            2130968998,
            2130969016,
            2130969027,
            2130969146,
            2130969199,
            2130969201,
            2130969203,
            2130969204,
            2130969205,
            2130969206,
            2130969211,
            2130969212,
            2130969213,
            2130969214,
            2130969215,
            2130969216,
            2130969217,
            2130969218,
            2130969222,
            2130969225,
            2130969226,
            2130969424,
            2130969621,
            2130969624,
            2130969695,
            2130969696,
            2130969697,
            2130969698,
            2130969861,
        };

public static final int[] STYLEABLE_97 = {
            2130968840,
            2130969749,
        };

/**
 * Nineteen entries, indices 0 to 18.
 */
public static final int[] STYLEABLE_98 = {
            2130968648,
            2130969002,
            2130969003,
            2130969004,
            2130969331,
            2130969395,
            2130969405,
            2130969480,
            2130969490,
            2130969502,
            2130969591,
            2130969669,
            2130969670,
            2130969671,
            2130969672,
            2130969673,
            2130969862,
            2130969863,
            2130969864,
        };

public static final int[] STYLEABLE_99 = {
            16843126,
            16843465,
            2130969506,
        };

public static final int[] STYLEABLE_100 = {
            2130969683,
        };

public static final int[] STYLEABLE_101 = {
            16842972,
            16843551,
            2130969286,
            2130969475,
            2130969905,
        };

public static final int[] STYLEABLE_102 = {
            2130969386,
        };

public static final int[] STYLEABLE_103 = {
            2130969442,
            2130969897,
        };

public static final int[] STYLEABLE_104 = {
            2130969508,
            2130969514,
        };

/**
 * Twelve entries, indices 0 to 11.
 */
public static final int[] STYLEABLE_105 = {
            16842948,
            16842987,
            16842993,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969242,
            2130969589,
            2130969652,
            2130969675,
        };

public static final int[] STYLEABLE_106 = {
            2130969193,
        };

public static final int[] STYLEABLE_107 = {
            2130968684,
        };

/**
 * Seventeen entries, indices 0 to 16.
 */
public static final int[] STYLEABLE_108 = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130968845,
            2130968907,
            2130968972,
            2130969141,
            2130969174,
            2130969239,
            2130969571,
            2130969572,
            2130969604,
            2130969605,
            2130969699,
            2130969708,
            2130969906,
        };

/**
 * Ten entries. The run from 2130968934 to 2130968944 skips 2130968939, which appears in
 * STYLEABLE_71 instead.
 */
public static final int[] STYLEABLE_109 = {
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130968938,
            2130968940,
            2130968941,
            2130968942,
            2130968943,
            2130968944,
        };

/**
 * Eleven entries, indices 0 to 10. It starts with seven consecutive values, from 2130968923 to
 * 2130968929.
 */
public static final int[] STYLEABLE_110 = {
            2130968923,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130969621,
            2130969624,
            2130969692,
            2130969693,
        };

/**
 * 22 entries, indices 0 to 21.
 */
public static final int[] STYLEABLE_111 = {
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969144,
            2130969145,
            2130969233,
            2130969234,
            2130969822,
            2130969823,
            2130969824,
            2130969825,
            2130969826,
            2130969830,
            2130969831,
            2130969832,
            2130969836,
            2130969866,
            2130969867,
            2130969868,
            2130969870,
        };

public static final int[] STYLEABLE_112 = {
            2130969649,
            2130969650,
            2130969651,
        };

public static final int[] STYLEABLE_113 = {
            16843039,
            2130968613,
            2130968640,
            2130968662,
            2130968665,
            2130968666,
            2130969027,
            2130969396,
        };

public static final int[] STYLEABLE_114 = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969546,
        };

public static final int[] STYLEABLE_115 = {
            16842960,
            2130968914,
        };

/**
 * Same contents as STYLEABLE_8 but a distinct array object, so changes to one are not seen in the
 * other.
 */
public static final int[] STYLEABLE_116 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533,
        };

/**
 * A single entry, equal to the first entry of STYLEABLE_10.
 */
public static final int[] STYLEABLE_117 = {
            16843161,
        };

public static final int[] STYLEABLE_118 = {
            2130968973,
        };

/**
 * Fourteen entries, indices 0 to 13.
 */
public static final int[] STYLEABLE_119 = {
            16843044,
            16843045,
            16843074,
            2130969638,
            2130969668,
            2130969713,
            2130969714,
            2130969718,
            2130969827,
            2130969828,
            2130969829,
            2130969865,
            2130969872,
            2130969873,
        };

/**
 * A single entry, which is also the last value of STYLEABLE_76 and STYLEABLE_78.
 */
public static final int[] STYLEABLE_120 = {
            2130969895,
        };

public static final int[] STYLEABLE_121 = {
            16842754,
            16842994,
            16843087,
        };

/**
 * 26 entries. The run from 2130969721 to 2130969748 skips 2130969743 and 2130969745, so values
 * cannot be worked out from positions.
 */
public static final int[] STYLEABLE_122 = {
            2130969721,
            2130969722,
            2130969723,
            2130969724,
            2130969725,
            2130969726,
            2130969727,
            2130969728,
            2130969729,
            2130969730,
            2130969731,
            2130969732,
            2130969733,
            2130969734,
            2130969735,
            2130969736,
            2130969737,
            2130969738,
            2130969739,
            2130969740,
            2130969741,
            2130969742,
            2130969744,
            2130969746,
            2130969747,
            2130969748,
        };

/**
 * Sixteen entries, indices 0 to 15.
 */
public static final int[] STYLEABLE_123 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969124,
            2130969133,
            2130969754,
            2130969809,
        };

public static final int[] STYLEABLE_124 = {
            2130969804,
        };

/**
 * 67 entries, indices 0 to 66. The largest RES value, 66 in RES_36, is exactly its last index.
 */
public static final int[] STYLEABLE_125 = {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968698,
            2130968699,
            2130968700,
            2130968701,
            2130968702,
            2130968703,
            2130968704,
            2130968705,
            2130968706,
            2130968707,
            2130968708,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130969035,
            2130969036,
            2130969037,
            2130969038,
            2130969039,
            2130969040,
            2130969047,
            2130969048,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969053,
            2130969057,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969156,
            2130969157,
            2130969158,
            2130969159,
            2130969519,
            2130969520,
            2130969521,
            2130969522,
            2130969523,
            2130969534,
            2130969535,
            2130969536,
            2130969559,
            2130969560,
            2130969561,
            2130969621,
            2130969624,
            2130969678,
            2130969679,
            2130969680,
            2130969681,
            2130969682,
            2130969705,
            2130969706,
            2130969707,
        };

public static final int[] STYLEABLE_126 = {
            16842804,
            2130969041,
            2130969042,
        };

/**
 * Thirty entries, indices 0 to 29, so a value of 30, such as RES_146, is one past its end.
 */
public static final int[] STYLEABLE_127 = {
            16842927,
            16843072,
            2130968716,
            2130968853,
            2130968854,
            2130968917,
            2130968918,
            2130968919,
            2130968920,
            2130968921,
            2130968922,
            2130969350,
            2130969352,
            2130969397,
            2130969424,
            2130969483,
            2130969484,
            2130969546,
            2130969700,
            2130969702,
            2130969703,
            2130969839,
            2130969843,
            2130969844,
            2130969845,
            2130969846,
            2130969847,
            2130969848,
            2130969850,
            2130969851,
        };

/**
 * Eight entries, indices 0 to 7.
 */
public static final int[] STYLEABLE_128 = {
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968665,
        };

/**
 * Twelve entries, indices 0 to 11.
 */
public static final int[] STYLEABLE_129 = {
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130969874,
        };

/**
 * Eleven entries, indices 0 to 10.
 */
public static final int[] STYLEABLE_130 = {
            16842960,
            2130968655,
            2130968910,
            2130968911,
            2130969021,
            2130969241,
            2130969472,
            2130969524,
            2130969676,
            2130969875,
            2130969877,
        };

public static final int[] STYLEABLE_131 = {
            2130968914,
            2130969584,
            2130969585,
            2130969586,
            2130969587,
        };

/**
 * Five entries, indices 0 to 4.
 */
public static final int[] STYLEABLE_132 = {
            16842752,
            16842970,
            2130969510,
            2130969513,
            2130969819,
        };

public static final int[] STYLEABLE_133 = {
            16842964,
            2130968665,
            2130968666,
        };

/**
 * A single value, which is also the first entry of STYLEABLE_35, _36, _38, _63 and _105.
 */
public static final int[] STYLEABLE_134 = {
            16842948,
        };

/**
 * Three ascending values, indices 0 to 2. A RES value of 3 or more throws on this array.
 */
public static final int[] STYLEABLE_135 = {
            16842960,
            16842994,
            16842995,
        };
}
