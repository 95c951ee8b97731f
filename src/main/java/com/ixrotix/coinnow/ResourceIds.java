/*
 * Holds a fixed table of Android view ids as public int fields, each named after its own value
 * written in hexadecimal. The fields have no initializers; the static block fills each one once,
 * when the class is first initialized. Nothing in the class reads or changes them afterwards, and
 * there are no methods. Every value shares the prefix 0x7F09 and differs only in its last three
 * hex digits.
 */
package com.ixrotix.coinnow;

// View ids (R.id values) kept under their resource numbers.
public final class ResourceIds {
  /**
   * Each blank final here must be assigned exactly once in the static block. A field added without
   * a matching assignment, or assigned twice, fails to compile.
   */
  public static final int ID_7F090086;
  
  /**
   * Declaration order follows no numeric order (0x7F0901D4 comes before 0x7F090091). No field
   * depends on another, so reordering changes no value.
   */
  public static final int ID_7F0901D4;
  
  public static final int ID_7F090278;
  
  public static final int ID_7F090091;
  
  public static final int ID_7F0901DF;
  
  /**
   * Largest id in the table: 0x7F090290 is 2131296912.
   */
  public static final int ID_7F090290;
  
  public static final int ID_7F090092;
  
  public static final int ID_7F0901F3;
  
  public static final int ID_7F090093;
  
  public static final int ID_7F0901F4;
  
  public static final int ID_7F090094;
  
  public static final int ID_7F0901F6;
  
  public static final int ID_7F090095;
  
  public static final int ID_7F0901F9;
  
  public static final int ID_7F090096;
  
  public static final int ID_7F0901FB;
  
  public static final int ID_7F090097;
  
  public static final int ID_7F0901FC;
  
  public static final int ID_7F090098;
  
  public static final int ID_7F0901FD;
  
  public static final int ID_7F090099;
  
  public static final int ID_7F090213;
  
  public static final int ID_7F0900AA;
  
  public static final int ID_7F090214;
  
  public static final int ID_7F0900CB;
  
  public static final int ID_7F090234;
  
  public static final int ID_7F0900D6;
  
  public static final int ID_7F090235;
  
  public static final int ID_7F0900D7;
  
  public static final int ID_7F090236;
  
  public static final int ID_7F0900D8;
  
  public static final int ID_7F090237;
  
  public static final int ID_7F0900D9;
  
  public static final int ID_7F090238;
  
  public static final int ID_7F0900DA;
  
  public static final int ID_7F090239;
  
  public static final int ID_7F0900DB;
  
  public static final int ID_7F09023B;
  
  public static final int ID_7F0900DC;
  
  public static final int ID_7F09023C;
  
  public static final int ID_7F0900DE;
  
  public static final int ID_7F09023D;
  
  public static final int ID_7F0900F5;
  
  public static final int ID_7F09023F;
  
  public static final int ID_7F090106;
  
  public static final int ID_7F090241;
  
  public static final int ID_7F09010E;
  
  public static final int ID_7F090242;
  
  public static final int ID_7F09010F;
  
  public static final int ID_7F090243;
  
  public static final int ID_7F090110;
  
  public static final int ID_7F090244;
  
  public static final int ID_7F090111;
  
  public static final int ID_7F090246;
  
  /**
   * Smallest id in the table: 0x7F09004F is 2131296335, 577 below the largest.
   */
  public static final int ID_7F09004F;
  
  public static final int ID_7F090112;
  
  public static final int ID_7F090247;
  
  public static final int ID_7F090050;
  
  public static final int ID_7F090113;
  
  public static final int ID_7F090248;
  
  public static final int ID_7F090061;
  
  public static final int ID_7F09011E;
  
  public static final int ID_7F090249;
  
  public static final int ID_7F090069;
  
  public static final int ID_7F09011F;
  
  public static final int ID_7F09024A;
  
  public static final int ID_7F09006A;
  
  public static final int ID_7F090120;
  
  public static final int ID_7F09024B;
  
  public static final int ID_7F09006B;
  
  public static final int ID_7F090121;
  
  public static final int ID_7F09024C;
  
  public static final int ID_7F09006C;
  
  public static final int ID_7F090122;
  
  public static final int ID_7F09024D;
  
  public static final int ID_7F090070;
  
  public static final int ID_7F090124;
  
  public static final int ID_7F090251;
  
  public static final int ID_7F090071;
  
  public static final int ID_7F090125;
  
  public static final int ID_7F090252;
  
  public static final int ID_7F090074;
  
  public static final int ID_7F090126;
  
  public static final int ID_7F090253;
  
  public static final int ID_7F090075;
  
  public static final int ID_7F090127;
  
  public static final int ID_7F090254;
  
  public static final int ID_7F090076;
  
  public static final int ID_7F090128;
  
  public static final int ID_7F090256;
  
  public static final int ID_7F090078;
  
  public static final int ID_7F090129;
  
  public static final int ID_7F090257;
  
  public static final int ID_7F090079;
  
  public static final int ID_7F09012A;
  
  public static final int ID_7F090258;
  
  public static final int ID_7F09007A;
  
  public static final int ID_7F09012B;
  
  public static final int ID_7F090259;
  
  public static final int ID_7F09007B;
  
  public static final int ID_7F09012C;
  
  public static final int ID_7F09025A;
  
  public static final int ID_7F09007C;
  
  public static final int ID_7F09012E;
  
  public static final int ID_7F09025B;
  
  public static final int ID_7F09007D;
  
  public static final int ID_7F09012F;
  
  public static final int ID_7F09025C;
  
  public static final int ID_7F09007E;
  
  public static final int ID_7F090130;
  
  public static final int ID_7F09025E;
  
  public static final int ID_7F09007F;
  
  public static final int ID_7F090144;
  
  public static final int ID_7F09025F;
  
  public static final int ID_7F090080;
  
  public static final int ID_7F090146;
  
  public static final int ID_7F090260;
  
  public static final int ID_7F090081;
  
  public static final int ID_7F090148;
  
  public static final int ID_7F090265;
  
  public static final int ID_7F090082;
  
  public static final int ID_7F090149;
  
  public static final int ID_7F090268;
  
  public static final int ID_7F090083;
  
  public static final int ID_7F090187;
  
  public static final int ID_7F090269;
  
  public static final int ID_7F090084;
  
  public static final int ID_7F0901AC;
  
  public static final int ID_7F09026A;
  
  public static final int ID_7F090085;
  
  public static final int ID_7F0901B7;
  
  public static final int ID_7F09026B;
  
  static {
    // Each line stores the decimal form of the hex number in the field's name. For example,
    // 0x7F090086 = 0x7F090000 (2131296256) + 0x86 (134) = 2131296390. Keep that match when
    // editing, because callers get only the value and the name is its only label.
    ID_7F090086 = 2131296390;
    // These values are set in a static initializer rather than by constant expressions, so the
    // fields are not compile-time constants. They cannot be switch case labels, and reading one
    // from another class triggers this block on first use instead of being inlined.
    ID_7F0901D4 = 2131296724;
    ID_7F090278 = 2131296888;
    // The run 0x7F090091 to 0x7F090099 is consecutive, so the decimal values also step by one,
    // from 2131296401 to 2131296409.
    ID_7F090091 = 2131296401;
    ID_7F0901DF = 2131296735;
    // 0x290 is 656, so 2131296256 + 656 = 2131296912.
    ID_7F090290 = 2131296912;
    ID_7F090092 = 2131296402;
    ID_7F0901F3 = 2131296755;
    ID_7F090093 = 2131296403;
    ID_7F0901F4 = 2131296756;
    ID_7F090094 = 2131296404;
    ID_7F0901F6 = 2131296758;
    ID_7F090095 = 2131296405;
    ID_7F0901F9 = 2131296761;
    ID_7F090096 = 2131296406;
    ID_7F0901FB = 2131296763;
    ID_7F090097 = 2131296407;
    ID_7F0901FC = 2131296764;
    ID_7F090098 = 2131296408;
    ID_7F0901FD = 2131296765;
    ID_7F090099 = 2131296409;
    ID_7F090213 = 2131296787;
    ID_7F0900AA = 2131296426;
    ID_7F090214 = 2131296788;
    ID_7F0900CB = 2131296459;
    ID_7F090234 = 2131296820;
    ID_7F0900D6 = 2131296470;
    ID_7F090235 = 2131296821;
    ID_7F0900D7 = 2131296471;
    ID_7F090236 = 2131296822;
    ID_7F0900D8 = 2131296472;
    ID_7F090237 = 2131296823;
    ID_7F0900D9 = 2131296473;
    ID_7F090238 = 2131296824;
    ID_7F0900DA = 2131296474;
    ID_7F090239 = 2131296825;
    ID_7F0900DB = 2131296475;
    ID_7F09023B = 2131296827;
    ID_7F0900DC = 2131296476;
    ID_7F09023C = 2131296828;
    ID_7F0900DE = 2131296478;
    ID_7F09023D = 2131296829;
    // Gaps between ids are normal: in value, 0x7F0900DE (2131296478) is followed by 0x7F0900F5
    // (2131296501), and no field holds the ids between them.
    ID_7F0900F5 = 2131296501;
    ID_7F09023F = 2131296831;
    ID_7F090106 = 2131296518;
    ID_7F090241 = 2131296833;
    ID_7F09010E = 2131296526;
    ID_7F090242 = 2131296834;
    ID_7F09010F = 2131296527;
    ID_7F090243 = 2131296835;
    ID_7F090110 = 2131296528;
    ID_7F090244 = 2131296836;
    ID_7F090111 = 2131296529;
    ID_7F090246 = 2131296838;
    // 0x4F is 79, giving 2131296256 + 79 = 2131296335.
    ID_7F09004F = 2131296335;
    ID_7F090112 = 2131296530;
    ID_7F090247 = 2131296839;
    ID_7F090050 = 2131296336;
    ID_7F090113 = 2131296531;
    ID_7F090248 = 2131296840;
    ID_7F090061 = 2131296353;
    ID_7F09011E = 2131296542;
    ID_7F090249 = 2131296841;
    ID_7F090069 = 2131296361;
    ID_7F09011F = 2131296543;
    ID_7F09024A = 2131296842;
    ID_7F09006A = 2131296362;
    ID_7F090120 = 2131296544;
    ID_7F09024B = 2131296843;
    ID_7F09006B = 2131296363;
    ID_7F090121 = 2131296545;
    ID_7F09024C = 2131296844;
    ID_7F09006C = 2131296364;
    ID_7F090122 = 2131296546;
    ID_7F09024D = 2131296845;
    ID_7F090070 = 2131296368;
    ID_7F090124 = 2131296548;
    ID_7F090251 = 2131296849;
    ID_7F090071 = 2131296369;
    ID_7F090125 = 2131296549;
    ID_7F090252 = 2131296850;
    ID_7F090074 = 2131296372;
    ID_7F090126 = 2131296550;
    ID_7F090253 = 2131296851;
    ID_7F090075 = 2131296373;
    ID_7F090127 = 2131296551;
    ID_7F090254 = 2131296852;
    ID_7F090076 = 2131296374;
    ID_7F090128 = 2131296552;
    ID_7F090256 = 2131296854;
    ID_7F090078 = 2131296376;
    ID_7F090129 = 2131296553;
    ID_7F090257 = 2131296855;
    ID_7F090079 = 2131296377;
    ID_7F09012A = 2131296554;
    ID_7F090258 = 2131296856;
    ID_7F09007A = 2131296378;
    ID_7F09012B = 2131296555;
    ID_7F090259 = 2131296857;
    ID_7F09007B = 2131296379;
    ID_7F09012C = 2131296556;
    ID_7F09025A = 2131296858;
    ID_7F09007C = 2131296380;
    ID_7F09012E = 2131296558;
    ID_7F09025B = 2131296859;
    ID_7F09007D = 2131296381;
    ID_7F09012F = 2131296559;
    ID_7F09025C = 2131296860;
    ID_7F09007E = 2131296382;
    ID_7F090130 = 2131296560;
    ID_7F09025E = 2131296862;
    ID_7F09007F = 2131296383;
    ID_7F090144 = 2131296580;
    ID_7F09025F = 2131296863;
    ID_7F090080 = 2131296384;
    ID_7F090146 = 2131296582;
    ID_7F090260 = 2131296864;
    ID_7F090081 = 2131296385;
    ID_7F090148 = 2131296584;
    ID_7F090265 = 2131296869;
    ID_7F090082 = 2131296386;
    ID_7F090149 = 2131296585;
    ID_7F090268 = 2131296872;
    ID_7F090083 = 2131296387;
    ID_7F090187 = 2131296647;
    ID_7F090269 = 2131296873;
    ID_7F090084 = 2131296388;
    ID_7F0901AC = 2131296684;
    ID_7F09026A = 2131296874;
    ID_7F090085 = 2131296389;
    ID_7F0901B7 = 2131296695;
    // Last assignment. Once the block completes, every field holds its final value and can never
    // change.
    ID_7F09026B = 2131296875;
  }
}
