/*
 * Defines an abstract ad material record and static helpers that read it. The static helpers parse
 * raw JSON strings through qs(String) and read the "ut", "uid" and "pack_time" fields, each
 * falling back to 0. Other helpers combine the record's abstract accessors, mainly the object
 * returned by hX() and the int LGT(), into yes/no decisions and into the construction of a video
 * object. Apart from nz_4, all state lives in subclasses behind the abstract getters and setters,
 * and oUa() hands out a fresh AXx as the concrete type. The nested class nz holds strings that its
 * static nz passes into a builder.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.hGN.nz_2;
import com.bytedance.sdk.openadsdk.utils.icM;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MaterialMeta {
    /**
     * The only concrete instance state here, read by nz() and written by nz(long); it starts at 0
     * until a caller sets it.
     */
    private long nz_4 = 0L;

    /**
     * Parses rawData and returns its "ut" int; an empty or malformed string gives a null object,
     * so the result is 0, the same as a missing key.
     */
    public static int Yu(String rawData) {
        JSONObject object = qs(rawData);
        return nz(object);
    }

    /**
     * Null-tolerant check that hX() exists and its nz() equals 1; the same test picks the is4g
     * branch in the five-argument nz.
     */
    public static boolean Yu(MaterialMeta meta) {
        return (meta != null && meta.hX() != null && meta.hX().nz() == 1);
    }

    private static double fw(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optDouble("pack_time", 0);
        }
        return 0;
    }

    /**
     * optInt returns 0 for a missing or non-numeric "ut", so 0 cannot be told apart from an absent
     * field or a null object.
     */
    public static int nz(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optInt("ut");
        }
        return 0;
    }

    /**
     * Same parse-then-read path as Yu(String), but for the "uid" long; unparsable input yields 0L.
     */
    public static long nz(String rawData) {
        JSONObject object = qs(rawData);
        return sn(object);
    }

    /**
     * Calls meta.WPj(0) before reading anything, so the record is changed as a side effect of
     * every call. Then LGT() maps to the video type: 3 gives 4, 7 gives 1, 8 gives 2, and any
     * other value keeps the default 3. For example, LGT() of 8 builds the oUa with type 2,
     * together with Dj(), MKN(), afH() and hf() from the same record. meta must be non-null, since
     * it is dereferenced at once.
     */
    public static com.bytedance.sdk.openadsdk.core.video.nz.oUa nz(String videoPath, MaterialMeta meta) {
        meta.WPj(0);
        int videoType = 3;
        switch (meta.LGT()) {
            case 3:
                videoType = 4;
                break;
            case 7:
                videoType = 1;
                break;
            case 8:
                videoType = 2;
                break;
            default:
        }
        return new com.bytedance.sdk.openadsdk.core.video.nz.oUa(videoPath,
                meta.Dj(), meta.MKN(), meta.afH(), meta.hf(), videoType);
    }

    /**
     * Returns a non-null string only when every gate passes: ctx and meta are non-null, LGT() is 7
     * or 8, RV() is true, oUa(ctx, meta) yields a non-empty value, and act.nz.nz() returns 1. oUa
     * itself also needs Od() of 8, so a record with LGT() 7 and Od() 3 still gets null.
     */
    public static String nz(Context ctx, MaterialMeta meta) {
        if (ctx != null && meta != null && (meta.LGT() == 8 || meta.LGT() == 7)) {
            if (!meta.RV()) {
                return null;
            }
            String actUrl = oUa(ctx, meta);
            if (!TextUtils.isEmpty(actUrl) && com.bytedance.sdk.openadsdk.core.act.nz.nz() == 1) {
                return actUrl;
            }
        }
        return null;
    }

    /**
     * True when hX() is present and its Yu() equals 1; a null meta or a null hX() gives false.
     */
    public static boolean nz(MaterialMeta meta) {
        return (meta != null && meta.hX() != null && meta.hX().Yu() == 1);
    }

    /**
     * Rules are checked in order, and the first one that matches wins. nz(meta) true, or
     * cacheFail, gives false. A null meta, a null hX(), or an empty hX().KT() also gives false.
     * Otherwise qs(meta) picks canGeneral4g, hX().nz() of 1 picks is4g, and anything else picks
     * isWifi. For example, with hX().Yu() of 7, wZ.oUa(meta) false and a non-empty KT(), the
     * result is whatever canGeneral4g holds.
     */
    public static boolean nz(MaterialMeta meta, boolean isWifi, boolean is4g, boolean canGeneral4g, boolean cacheFail) {
        if (nz(meta)) {
            return false;
        } else if (cacheFail) {
            return false;
        } else {
            if (meta == null || meta.hX() == null || TextUtils.isEmpty(meta.hX().KT())) {
                return false;
            } else {
                if (qs(meta)) {
                    return canGeneral4g;
                } else {
                    if (meta.hX() != null && meta.hX().nz() == 1) {
                        return is4g;
                    } else {
                        return isWifi;
                    }
                }
            }
        }
    }

    /**
     * Parses rawData and returns its "pack_time" double, or 0 when the string is empty, malformed
     * or lacks the key.
     */
    public static double oUa(String rawData) {
        JSONObject object = qs(rawData);
        return fw(object);
    }

    /**
     * Factory for the concrete AXx subclass; each call returns a new object, and the nz_4 field
     * starts at 0.
     */
    public static MaterialMeta oUa() {
        return new AXx();
    }

    /**
     * Returns the value from act.nz.nz(context) only when Od() is 8, and turns an empty result
     * into null. Any Throwable raised inside is logged by its message and swallowed, so callers
     * always get either a string or null, never an exception.
     */
    public static String oUa(Context context, MaterialMeta meta) {
        try {
            if (context != null && meta != null && meta.Od() == 8) {
                String pkg = com.bytedance.sdk.openadsdk.core.act.nz.nz(context);
                if (!TextUtils.isEmpty(pkg)) {
                    return pkg;
                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            com.bytedance.sdk.component.utils.Dla.nz("MaterialMeta", e.getMessage());
        }
        return null;
    }

    /**
     * True when neither nz(meta) nor qs(meta) holds; a null meta makes both false, so this returns
     * true for null.
     */
    public static boolean oUa(MaterialMeta meta) {
        return (!nz(meta) && !qs(meta));
    }

    /**
     * Shared parse step for the static readers. Empty input skips parsing, and a JSONException is
     * logged and swallowed, so both cases return null instead of throwing.
     */
    public static JSONObject qs(String rawData) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(rawData)) {
            try {
                result = new JSONObject(rawData);
            } catch (JSONException e) {
                com.bytedance.sdk.component.utils.Dla.nz("MaterialMeta", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Requires hX().Yu() to be exactly 7 and wZ.oUa(meta) to be false; a null meta or a null hX()
     * short-circuits to false.
     */
    public static boolean qs(MaterialMeta meta) {
        return (meta != null && meta.hX() != null && meta.hX().Yu() == 7 && !wZ.oUa(meta));
    }

    private static long sn(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optLong("uid", 0L);
        }
        return 0;
    }

    /**
     * True when tQx() holds or xiv() is 5, 15 or 50; a null material gives false. For example,
     * xiv() of 15 gives true even when tQx() is false.
     */
    public static boolean sn(MaterialMeta material) {
        if (material == null) {
            return false;
        }
        int category = material.xiv();
        return material.tQx() || category == 5 || category == 15 || category == 50;
    }

    public abstract int AXx();

    public abstract void AXx(int value);

    public abstract void AXx(String value);

    public abstract boolean Aqi();

    public abstract String CH();

    public abstract boolean CXS();

    public abstract int DNW();

    public abstract String DT();

    public abstract boolean DX();

    public abstract Ih DXG();

    public abstract com.bykv.vk.openvk.component.video.api.qs.oUa Dj();

    public abstract long Dla();

    public abstract void Dla(int value);

    public abstract void Dla(String value);

    public abstract nz_2 EhA();

    public abstract com.bytedance.sdk.openadsdk.core.eqQ.sn.nz FHE();

    public abstract JSONObject FMA();

    public abstract boolean FU();

    public abstract JSONObject Ft();

    public abstract long HDv();

    public abstract void HT();

    public abstract String Id();

    public abstract wZ Ih();

    public abstract void Ih(int value);

    public abstract void Ih(String value);

    public abstract boolean JCH();

    public abstract String KMF();

    public abstract int KT();

    public abstract void KT(int value);

    public abstract void KT(String value);

    public abstract int LGT();

    public abstract void LvB();

    public abstract int Lw();

    public abstract JSONObject MAW();

    public abstract int MK();

    public abstract com.bykv.vk.openvk.component.video.api.qs.oUa MKN();

    public abstract int MTG();

    public abstract boolean NLN();

    public abstract boolean NVX();

    public abstract boolean NgD();

    public abstract boolean Np();

    public abstract eB OG();

    public abstract void OG(int value);

    public abstract void OG(String value);

    public abstract void OY();

    public abstract boolean OYq();

    public abstract int Od();

    public abstract int Pyj();

    public abstract void Pyj(int value);

    public abstract void Pyj(String value);

    public abstract boolean Qv();

    public abstract String RPf();

    public abstract void RV(int value);

    public abstract boolean RV();

    public abstract int RsM();

    public abstract void RsM(int value);

    public abstract void RsM(String value);

    public abstract float Ru();

    public abstract boolean Sj();

    public abstract hGN Sk();

    public abstract void Sk(int value);

    public abstract String Sqv();

    public abstract boolean TMS();

    public abstract boolean Tj();

    public abstract int URD();

    public abstract boolean Uo();

    public abstract nz VHV();

    public abstract void VHV(int value);

    public abstract boolean VO();

    public abstract String WPj();

    public abstract void WPj(int value);

    public abstract long WnF();

    public abstract void XB(int value);

    public abstract void XB(String value);

    public abstract boolean XB();

    public abstract boolean XU();

    public abstract int Xe();

    public abstract void Xe(int value);

    public abstract int Xq();

    public abstract void Xq(int value);

    public abstract void Xq(String value);

    public abstract String XqB();

    public abstract int YD();

    public abstract boolean Ybe();

    public abstract Map<String, Object> Ycs();

    public abstract void Yu(int value);

    public abstract void Yu(JSONObject value);

    public abstract void Yu(boolean value);

    public abstract boolean Yu();

    public abstract Ih Yv();

    public abstract void ZY();

    public abstract long Zwq();

    public abstract String aM();

    public abstract void aM(int value);

    public abstract void aM(String value);

    public abstract int afH();

    public abstract mWd bSa();

    public abstract boolean btc();

    public abstract int bz();

    public abstract com.bytedance.sdk.component.widget.oUa.nz cI();

    public abstract int cb();

    public abstract int dg();

    public abstract void dg(int value);

    public abstract void dg(String value);

    public abstract int dr();

    public abstract int eB();

    public abstract void eB(int value);

    public abstract void eB(String value);

    public abstract String eqQ();

    public abstract void eqQ(int value);

    public abstract void eqQ(String value);

    public abstract void eqQ(boolean value);

    public abstract int fN();

    public abstract void fN(int value);

    public abstract void fN(String value);

    public abstract String fbA();

    public abstract String fiP();

    public abstract icM fiT();

    public abstract String fw();

    public abstract void fw(int value);

    public abstract void fw(String value);

    public abstract void fw(boolean value);

    public abstract int gzo();

    public abstract void hGN(int value);

    public abstract void hGN(String value);

    /**
     * True only when both fw() and eqQ() return non-empty strings; null counts as empty, so an
     * unset subclass field gives false.
     */
    public boolean hGN() {
        return (!TextUtils.isEmpty(fw()) && !TextUtils.isEmpty(eqQ()));
    }

    public abstract boolean hJ();

    public abstract boolean hPA();

    public abstract String hR();

    public abstract com.bykv.vk.openvk.component.video.api.qs.oUa hX();

    public abstract void hX(int value);

    public abstract String hXi();

    public abstract boolean hcm();

    public abstract int hf();

    public abstract void hxq();

    public abstract int iK();

    public abstract int icM();

    public abstract void icM(int value);

    public abstract List<String> kg();

    public abstract void lh();

    public abstract String[] lj();

    public abstract String mHj();

    public abstract Yu mWd();

    public abstract void mWd(int value);

    public abstract void mWd(String value);

    public abstract String nI();

    public abstract int nWb();

    public abstract String nWb(String value);

    public abstract void nWb(int value);

    /**
     * Getter for nz_4, which is 0 unless nz(long) has been called.
     */
    public long nz() {
        return nz_4;
    }

    public abstract void nz(double value);

    public abstract void nz(float value);

    public abstract void nz(int value);

    public abstract void nz(int first, int second);

    public void nz(long value) {
        this.nz_4 = value;
    }

    public abstract void nz(com.bykv.vk.openvk.component.video.api.qs.oUa value);

    public abstract void nz(AdSlot value);

    public abstract void nz(FilterWord value);

    public abstract void nz(com.bytedance.sdk.openadsdk.core.eqQ.sn.nz value);

    public abstract void nz(nz_2 value);

    public abstract void nz(Ih value);

    public abstract void nz(KT value);

    public abstract void nz(Xq value);

    public abstract void nz(Yu value);

    public abstract void nz(eB value);

    public abstract void nz(hGN value);

    public abstract void nz(mWd value);

    public abstract void nz(qs value);

    public abstract void nz(nz value);

    public abstract void nz(wZ value);

    public abstract void nz(Map<String, Object> value);

    public abstract void nz(boolean value);

    public abstract void nz(String[] value);

    public abstract void oUa(double value);

    public abstract void oUa(int value);

    public abstract void oUa(long value);

    public abstract void oUa(com.bykv.vk.openvk.component.video.api.qs.oUa value);

    public abstract void oUa(Ih value);

    public abstract void oUa(JSONObject value);

    public abstract void oUa(boolean value);

    public abstract String odj();

    public abstract List<FilterWord> ol();

    public abstract int os();

    public abstract void os(int value);

    public abstract void os(String value);

    public abstract int pzK();

    public abstract String ql();

    public abstract void qs(int value);

    public abstract void qs(long value);

    public abstract void qs(com.bykv.vk.openvk.component.video.api.qs.oUa value);

    public abstract void qs(Ih value);

    public abstract void qs(JSONObject value);

    public abstract void qs(boolean value);

    public abstract boolean qs();

    public abstract JSONObject qt();

    public abstract String rA();

    public abstract int rMc();

    public abstract String rWZ();

    public abstract void rWZ(int value);

    public abstract void rWZ(String value);

    public abstract AdSlot run();

    public abstract void run(int value);

    public abstract List<Ih> rxE();

    public abstract boolean sBR();

    public abstract void sn(int value);

    public abstract void sn(String value);

    public abstract void sn(boolean value);

    public abstract boolean sn();

    public abstract List<String> st();

    public abstract boolean tF();

    public abstract boolean tQx();

    public abstract int MaterialMeta();

    public abstract void MaterialMeta(int value);

    public abstract void MaterialMeta(String value);

    public abstract qs tet();

    public abstract boolean vTR();

    public abstract List<String> vmf();

    public abstract int wZ();

    public abstract void wZ(int value);

    public abstract void wZ(String value);

    public abstract double waG();

    public abstract int wf();

    public abstract KT wfd();

    public abstract int xiv();

    public abstract int yV();

    public abstract String ycD();

    public abstract String ym();

    public abstract int yz();

    public abstract void yz(int value);

    public abstract int zFh();

    public abstract void zFh(int value);

    /**
     * Plain mutable holder of ten strings and one integer list, with no validation. The setter and
     * getter letters do not pair by name: for example, Yu(String) writes the field that eqQ()
     * reads, and qs(String) writes the field that fw() reads. Match them by field, not by method
     * name, when you change either side.
     */
    public static class nz {
        private String OG;
        private String Yu_3;
        private String eqQ;
        private String fw;
        private List<Integer> hGN;
        private String mWd;
        private String nz;
        private String oUa;
        private String qs;
        private String sn;

        /**
         * Copies the holder into a fresh builder from Yu.nz(). It passes sn() to nz, fw() to oUa,
         * eqQ() to qs, hGN() to Yu and Yu() to sn, then sets template through fw. A null info
         * throws at the first getter call.
         */
        public static com.bytedance.sdk.component.adexpress.nz.qs.Yu nz(nz info, String template) {
            com.bytedance.sdk.component.adexpress.nz.qs.Yu template2 = com.bytedance.sdk.component.adexpress.nz.qs.Yu.nz().nz(info.sn()).oUa(info.fw()).qs(info.eqQ()).
                    Yu(info.hGN()).sn(info.Yu()).fw(template);
            return template2;
        }

        /**
         * The isEmpty check keeps a null OG from reaching equals, so the result is true only when
         * OG is exactly "v3", including case.
         */
        public boolean Dla() {
            return !TextUtils.isEmpty(OG) && OG.equals("v3");
        }

        public String KT() {
            return OG;
        }

        public String OG() {
            return sn;
        }

        /**
         * OG(String) writes the field that KT() and Dla() read, not the one returned by OG().
         */
        public void OG(String value) {
            this.OG = value;
        }

        public String Xq() {
            return mWd;
        }

        public String Yu() {
            return fw;
        }

        /**
         * Writes field qs, which eqQ() returns.
         */
        public void Yu(String value) {
            this.qs = value;
        }

        public String eqQ() {
            return qs;
        }

        public void eqQ(String value) {
            this.eqQ = value;
        }

        public String fw() {
            return oUa;
        }

        /**
         * Writes field sn, which OG() returns.
         */
        public void fw(String value) {
            this.sn = value;
        }

        public String hGN() {
            return Yu_3;
        }

        public void hGN(String value) {
            this.mWd = value;
        }

        public String mWd() {
            return eqQ;
        }

        /**
         * Writes field fw, which Yu() returns and which the static nz passes to the builder's sn.
         */
        public void nz(String value) {
            this.fw = value;
        }

        public void nz(List<Integer> value) {
            this.hGN = value;
        }

        /**
         * Writes field nz, which sn() returns and which the static nz passes to the builder's nz.
         */
        public void oUa(String value) {
            nz = value;
        }

        public List<Integer> qs() {
            return hGN;
        }

        public void qs(String value) {
            oUa = value;
        }

        public String sn() {
            return nz;
        }

        /**
         * Writes field Yu_3, which hGN() returns and which the static nz passes to the builder's
         * Yu.
         */
        public void sn(String value) {
            this.Yu_3 = value;
        }
    }
}
