/*
 * Holds int constants named as drawable ids, so other classes can refer to them by name. Most
 * fields are literal numbers laid out in runs that rise by one per letter. The upper-case and
 * lower-case runs interleave so that no two fields share a value. Each literal field is a
 * compile-time constant, so Java copies its number into every class that uses it at compile time,
 * and a changed value only reaches those classes after they are rebuilt. The last fields read
 * their ids from the generated R class instead.
 */
package app.graphicsconfig;

import slideshow.videomaker.music.photoslideshow.R;

// 资源 id 常量
public final class DrawableIds {

    /**
     * The plain upper-case run starts here at 2131231271 and rises by one per letter, so drawableZ
     * is 2131231271 + 25 = 2131231296.
     */
    public static final int drawableA = 2131231271;
    public static final int drawableB = 2131231272;
    public static final int drawableC = 2131231273;
    public static final int drawableD = 2131231274;
    public static final int drawableE = 2131231275;
    public static final int drawableF = 2131231276;
    public static final int drawableG = 2131231277;
    public static final int drawableH = 2131231278;
    public static final int drawableI = 2131231279;
    public static final int drawableJ = 2131231280;
    public static final int drawableK = 2131231281;
    public static final int drawableL = 2131231282;
    public static final int drawableM = 2131231283;
    /**
     * Example: N is the fourteenth letter, so drawableN = 2131231271 + 13 = 2131231284.
     */
    public static final int drawableN = 2131231284;
    public static final int drawableO = 2131231285;
    public static final int drawableP = 2131231286;
    public static final int drawableQ = 2131231287;
    public static final int drawableR = 2131231288;
    public static final int drawableS = 2131231289;
    public static final int drawableT = 2131231290;
    public static final int drawableU = 2131231291;
    public static final int drawableV = 2131231292;
    public static final int drawableW = 2131231293;
    public static final int drawableX = 2131231294;
    public static final int drawableY = 2131231295;
    public static final int drawableZ = 2131231296;

    /**
     * The 0-suffixed upper-case run starts 27 above drawableZ, at 2131231323. The 26 values in
     * between, 2131231297 to 2131231322, belong to the drawableLower*0 fields, so adding a field
     * to either run means checking the other for a clash.
     */
    public static final int drawableA0 = 2131231323;
    public static final int drawableB0 = 2131231324;
    public static final int drawableC0 = 2131231325;
    public static final int drawableD0 = 2131231326;
    public static final int drawableE0 = 2131231327;
    public static final int drawableF0 = 2131231328;
    public static final int drawableG0 = 2131231329;
    public static final int drawableH0 = 2131231330;
    public static final int drawableI0 = 2131231331;
    public static final int drawableJ0 = 2131231332;
    public static final int drawableK0 = 2131231333;
    public static final int drawableL0 = 2131231334;
    public static final int drawableM0 = 2131231335;
    /**
     * Example: drawableN0 = 2131231323 + 13 = 2131231336.
     */
    public static final int drawableN0 = 2131231336;
    public static final int drawableO0 = 2131231337;
    public static final int drawableP0 = 2131231338;
    public static final int drawableQ0 = 2131231339;
    public static final int drawableR0 = 2131231340;
    public static final int drawableS0 = 2131231341;
    public static final int drawableT0 = 2131231342;
    public static final int drawableU0 = 2131231343;
    public static final int drawableV0 = 2131231344;
    public static final int drawableW0 = 2131231345;
    public static final int drawableX0 = 2131231346;
    public static final int drawableY0 = 2131231347;
    /**
     * drawableZ0 = 2131231323 + 25 = 2131231348, one below drawableLowerA1.
     */
    public static final int drawableZ0 = 2131231348;

    /**
     * Same layout as the 0-suffixed run: drawableA1 = drawableZ0 + 27 = 2131231375, and
     * drawableLowerA1 to drawableLowerZ1 (2131231349 to 2131231374) fill the gap.
     */
    public static final int drawableA1 = 2131231375;
    public static final int drawableB1 = 2131231376;
    public static final int drawableC1 = 2131231377;
    public static final int drawableD1 = 2131231378;
    public static final int drawableE1 = 2131231379;
    public static final int drawableF1 = 2131231380;
    public static final int drawableG1 = 2131231381;
    public static final int drawableH1 = 2131231382;
    public static final int drawableI1 = 2131231383;
    public static final int drawableJ1 = 2131231384;
    public static final int drawableK1 = 2131231385;
    public static final int drawableL1 = 2131231386;
    public static final int drawableM1 = 2131231387;
    public static final int drawableN1 = 2131231388;
    public static final int drawableO1 = 2131231389;
    public static final int drawableP1 = 2131231390;
    public static final int drawableQ1 = 2131231391;
    public static final int drawableR1 = 2131231392;
    public static final int drawableS1 = 2131231393;
    public static final int drawableT1 = 2131231394;
    public static final int drawableU1 = 2131231395;
    public static final int drawableV1 = 2131231396;
    public static final int drawableW1 = 2131231397;
    public static final int drawableX1 = 2131231398;
    public static final int drawableY1 = 2131231399;
    /**
     * drawableZ1 = 2131231400, directly below drawableLowerA2 at 2131231401.
     */
    public static final int drawableZ1 = 2131231400;

    /**
     * The 2-suffixed upper-case run holds only A2 to F2. A2 to E2 continue the pattern from
     * 2131231427 (drawableZ1 + 27), just past drawableLowerZ2 at 2131231426.
     */
    public static final int drawableA2 = 2131231427;
    public static final int drawableB2 = 2131231428;
    public static final int drawableC2 = 2131231429;
    public static final int drawableD2 = 2131231430;
    public static final int drawableE2 = 2131231431;
    /**
     * drawableF2 leaves the one-step pattern: 2131231880 is 449 above drawableE2 (2131231431), so
     * it cannot be derived from its neighbours.
     */
    public static final int drawableF2 = 2131231880;

    /**
     * The plain lower-case run is not contiguous. A and B are 2131230842 and 2131230843, and C
     * jumps to 2131231035. D to Q run 2131231192 to 2131231205 and R to U run 2131231210 to
     * 2131231213. V is 2131231216 and W is 2131231218. Each value here has to be read off its own
     * line.
     */
    public static final int drawableLowerA = 2131230842;
    public static final int drawableLowerB = 2131230843;
    public static final int drawableLowerC = 2131231035;
    public static final int drawableLowerD = 2131231192;
    public static final int drawableLowerE = 2131231193;
    public static final int drawableLowerF = 2131231194;
    public static final int drawableLowerG = 2131231195;
    public static final int drawableLowerH = 2131231196;
    public static final int drawableLowerI = 2131231197;
    public static final int drawableLowerJ = 2131231198;
    public static final int drawableLowerK = 2131231199;
    public static final int drawableLowerL = 2131231200;
    public static final int drawableLowerM = 2131231201;
    public static final int drawableLowerN = 2131231202;
    public static final int drawableLowerO = 2131231203;
    public static final int drawableLowerP = 2131231204;
    public static final int drawableLowerQ = 2131231205;
    public static final int drawableLowerR = 2131231210;
    public static final int drawableLowerS = 2131231211;
    public static final int drawableLowerT = 2131231212;
    public static final int drawableLowerU = 2131231213;
    public static final int drawableLowerV = 2131231216;
    public static final int drawableLowerW = 2131231218;
    /**
     * drawableLowerX to drawableLowerZ (2131231268 to 2131231270) sit directly below drawableA at
     * 2131231271, so the two plain runs touch.
     */
    public static final int drawableLowerX = 2131231268;
    public static final int drawableLowerY = 2131231269;
    public static final int drawableLowerZ = 2131231270;

    /**
     * The 0-suffixed lower-case run, 2131231297 to 2131231322, fills exactly the gap between
     * drawableZ (2131231296) and drawableA0 (2131231323).
     */
    public static final int drawableLowerA0 = 2131231297;
    public static final int drawableLowerB0 = 2131231298;
    public static final int drawableLowerC0 = 2131231299;
    public static final int drawableLowerD0 = 2131231300;
    public static final int drawableLowerE0 = 2131231301;
    public static final int drawableLowerF0 = 2131231302;
    public static final int drawableLowerG0 = 2131231303;
    public static final int drawableLowerH0 = 2131231304;
    public static final int drawableLowerI0 = 2131231305;
    public static final int drawableLowerJ0 = 2131231306;
    public static final int drawableLowerK0 = 2131231307;
    public static final int drawableLowerL0 = 2131231308;
    /**
     * Example: M is the thirteenth letter, so drawableLowerM0 = 2131231297 + 12 = 2131231309.
     */
    public static final int drawableLowerM0 = 2131231309;
    public static final int drawableLowerN0 = 2131231310;
    public static final int drawableLowerO0 = 2131231311;
    public static final int drawableLowerP0 = 2131231312;
    public static final int drawableLowerQ0 = 2131231313;
    public static final int drawableLowerR0 = 2131231314;
    public static final int drawableLowerS0 = 2131231315;
    public static final int drawableLowerT0 = 2131231316;
    public static final int drawableLowerU0 = 2131231317;
    public static final int drawableLowerV0 = 2131231318;
    public static final int drawableLowerW0 = 2131231319;
    public static final int drawableLowerX0 = 2131231320;
    public static final int drawableLowerY0 = 2131231321;
    public static final int drawableLowerZ0 = 2131231322;

    /**
     * Likewise 2131231349 to 2131231374, between drawableZ0 (2131231348) and drawableA1
     * (2131231375).
     */
    public static final int drawableLowerA1 = 2131231349;
    public static final int drawableLowerB1 = 2131231350;
    public static final int drawableLowerC1 = 2131231351;
    public static final int drawableLowerD1 = 2131231352;
    public static final int drawableLowerE1 = 2131231353;
    public static final int drawableLowerF1 = 2131231354;
    public static final int drawableLowerG1 = 2131231355;
    public static final int drawableLowerH1 = 2131231356;
    public static final int drawableLowerI1 = 2131231357;
    public static final int drawableLowerJ1 = 2131231358;
    public static final int drawableLowerK1 = 2131231359;
    public static final int drawableLowerL1 = 2131231360;
    public static final int drawableLowerM1 = 2131231361;
    public static final int drawableLowerN1 = 2131231362;
    public static final int drawableLowerO1 = 2131231363;
    public static final int drawableLowerP1 = 2131231364;
    public static final int drawableLowerQ1 = 2131231365;
    public static final int drawableLowerR1 = 2131231366;
    public static final int drawableLowerS1 = 2131231367;
    public static final int drawableLowerT1 = 2131231368;
    public static final int drawableLowerU1 = 2131231369;
    public static final int drawableLowerV1 = 2131231370;
    public static final int drawableLowerW1 = 2131231371;
    public static final int drawableLowerX1 = 2131231372;
    public static final int drawableLowerY1 = 2131231373;
    public static final int drawableLowerZ1 = 2131231374;

    /**
     * Likewise 2131231401 to 2131231426, between drawableZ1 (2131231400) and drawableA2
     * (2131231427). Unlike the 2-suffixed upper-case run, this one has all 26 letters.
     */
    public static final int drawableLowerA2 = 2131231401;
    public static final int drawableLowerB2 = 2131231402;
    public static final int drawableLowerC2 = 2131231403;
    public static final int drawableLowerD2 = 2131231404;
    public static final int drawableLowerE2 = 2131231405;
    public static final int drawableLowerF2 = 2131231406;
    public static final int drawableLowerG2 = 2131231407;
    public static final int drawableLowerH2 = 2131231408;
    public static final int drawableLowerI2 = 2131231409;
    public static final int drawableLowerJ2 = 2131231410;
    public static final int drawableLowerK2 = 2131231411;
    public static final int drawableLowerL2 = 2131231412;
    public static final int drawableLowerM2 = 2131231413;
    public static final int drawableLowerN2 = 2131231414;
    public static final int drawableLowerO2 = 2131231415;
    public static final int drawableLowerP2 = 2131231416;
    public static final int drawableLowerQ2 = 2131231417;
    public static final int drawableLowerR2 = 2131231418;
    public static final int drawableLowerS2 = 2131231419;
    public static final int drawableLowerT2 = 2131231420;
    public static final int drawableLowerU2 = 2131231421;
    public static final int drawableLowerV2 = 2131231422;
    public static final int drawableLowerW2 = 2131231423;
    public static final int drawableLowerX2 = 2131231424;
    public static final int drawableLowerY2 = 2131231425;
    /**
     * drawableLowerZ2 = 2131231401 + 25 = 2131231426, one below drawableA2.
     */
    public static final int drawableLowerZ2 = 2131231426;


    // Watermark item art.
    public static final int watermarkIcon = R.drawable.watermark_icon;
    /**
     * This field, the one above it and the two below take their values from the generated R class
     * rather than from literals, so they follow whatever ids the build assigns to those drawables.
     * They are the only users of the R import.
     */
    public static final int watermarkLogo = R.drawable.watermark_logo;

    // Mosaic item drag handle.
    public static final int dragHandleIcon = R.drawable.item_drag_handle;

    // Grid cell edge handle.
    public static final int alreViaHandle = R.drawable.item_edge_handle;
}
