/*
 * Defines integer result codes for saving and video-engine work, grouped into hexadecimal blocks:
 * 0x0000 for success, then 0x14xx, 0x15xx, 0x16xx and 0x17xx, plus lone codes at 0x1800 and
 * 0x3000. toErrorString turns any int into a readable label by pairing a constant's name with its
 * hex value, and uses a generic label for values it has no case for. ErrorEntry and the private
 * ENTRIES table attach a category and symbol to the success code and to the starting code of
 * several blocks. Several block base constants share their value with the first code of their
 * block, so one int can carry two names.
 */
package app.settings;

import java.util.Locale;

public class ErrorCodes {
    /**
     * Picks a name by exact match on the code, then appends the value as lowercase hex with no
     * zero padding. So 0x1411 yields ERROR_HW_SAVE_PREPARE_NO_SUITABLE_DECODER_0x1411, 0 yields
     * ERROR_OK_0x0, and an unmatched 0x1419 yields ERROR_0x1419.
     */
    public static String toErrorString(int code) {
        String name;
        // Case labels must be distinct values, so the block base aliases (ERROR_HW_SAVE_BASE,
        // ERROR_HW_SAVE_PREPARE_BASE, ERROR_HW_SAVE_DECODE_BASE, ERROR_CHECK_HW_DECODER_BASE,
        // ERROR_VE_BASE) cannot be added as cases. A code equal to one of them prints under the
        // name already listed; for example, 0x1600 prints as ERROR_VE_DUPLICATED_START_0x1600.
        switch (code) {
            case ERROR_OK:
                name = "ERROR_OK";
                break;
            case ERROR_HW_SAVE_CANCELED:
                name = "ERROR_HW_SAVE_CANCELED";
                break;
            case ERROR_HW_SAVE_FAILED:
                name = "ERROR_HW_SAVE_FAILED";
                break;
            case ERROR_HW_SAVE_SWITH_TO_FFMPEG:
                name = "ERROR_HW_SAVE_SWITH_TO_FFMPEG";
                break;
            case ERROR_HW_SAVE_FAILED_UNKNOWN:
                name = "ERROR_HW_SAVE_FAILED_UNKNOWN";
                break;
            case ERROR_HW_SAVE_PREPARE_ILLEGAL_STATE_EXCEPION:
                name = "ERROR_HW_SAVE_PREPARE_ILLEGAL_STATE_EXCEPION";
                break;
            case ERROR_HW_SAVE_PREPARE_NO_SUITABLE_DECODER:
                name = "ERROR_HW_SAVE_PREPARE_NO_SUITABLE_DECODER";
                break;
            case ERROR_HW_SAVE_PREPARE_ISPREPARED:
                name = "ERROR_HW_SAVE_PREPARE_ISPREPARED";
                break;
            case ERROR_HW_SAVE_PREPARE_NO_FILEPATH:
                name = "ERROR_HW_SAVE_PREPARE_NO_FILEPATH";
                break;
            case ERROR_HW_SAVE_PREPARE_NO_SURFACE:
                name = "ERROR_HW_SAVE_PREPARE_NO_SURFACE";
                break;
            case ERROR_HW_SAVE_PREPARE_NO_VIDEO_TRACK:
                name = "ERROR_HW_SAVE_PREPARE_NO_VIDEO_TRACK";
                break;
            case ERROR_HW_SAVE_PREPARE_CODEC_CONFIG_ABORT:
                name = "ERROR_HW_SAVE_PREPARE_CODEC_CONFIG_ABORT";
                break;
            case ERROR_HW_SAVE_PREPARE_CODEC_START_ABORT:
                name = "ERROR_HW_SAVE_PREPARE_CODEC_START_ABORT";
                break;
            case ERROR_HW_SAVE_PREPARE_IO_EXCEPTION:
                name = "ERROR_HW_SAVE_PREPARE_IO_EXCEPTION";
                break;
            case ERROR_HW_SAVE_DECODE_EXCEPTION:
                name = "ERROR_HW_SAVE_DECODE_EXCEPTION";
                break;
            case ERROR_HW_SAVE_ENCODE_EXCEPTION:
                name = "ERROR_HW_SAVE_ENCODE_EXCEPTION";
                break;
            case ERROR_HW_SAVE_OTHER_EXCEPION:
                name = "ERROR_HW_SAVE_OTHER_EXCEPION";
                break;
            case ERROR_CHECK_HW_DECODER_BELOW_API_16:
                name = "ERROR_CHECK_HW_DECODER_BELOW_API_16";
                break;
            case ERROR_CHECK_HW_DECODER_BELOW_API_18:
                name = "ERROR_CHECK_HW_DECODER_BELOW_API_18";
                break;
            case ERROR_CHECK_HW_DECODER_BELOW_API_21:
                name = "ERROR_CHECK_HW_DECODER_BELOW_API_21";
                break;
            case ERROR_CHECK_HW_WIDTH_NOT_SUPPORTED:
                name = "ERROR_CHECK_HW_WIDTH_NOT_SUPPORTED";
                break;
            case ERROR_CHECK_HW_MEDIAFORMAT_NOT_FOUND:
                name = "ERROR_CHECK_HW_MEDIAFORMAT_NOT_FOUND";
                break;
            case ERROR_CHECK_HW_DECODE_INFO_NOT_FOUND:
                name = "ERROR_CHECK_HW_DECODE_INFO_NOT_FOUND";
                break;
            case ERROR_CHECK_HW_DECODE_QUERY_EXCEPTION:
                name = "ERROR_CHECK_HW_DECODE_QUERY_EXCEPTION";
                break;
            case ERROR_HW_SAVE_FIRST_FRAME_DECODE_TIME_OUT:
                name = "ERROR_HW_SAVE_FIRST_FRAME_DECODE_TIME_OUT";
                break;
            case ERROR_HW_SAVE_INVALID_PARAM:
                name = "ERROR_HW_SAVE_INVALID_PARAM";
                break;
            case ERROR_HW_SAVE_FAILED_TO_CREATE_VIDEO_ENGINE:
                name = "ERROR_HW_SAVE_FAILED_TO_CREATE_VIDEO_ENGINE";
                break;
            case ERROR_HW_SAVE_TASK_THROWABLE:
                name = "ERROR_HW_SAVE_TASK_THROWABLE";
                break;
            case ERROR_HW_SAVE_SEEK_THROWABLE:
                name = "ERROR_HW_SAVE_SEEK_THROWABLE";
                break;
            case ERROR_CHECK_HW_OTHER_EXCEPTION:
                name = "ERROR_CHECK_HW_OTHER_EXCEPTION";
                break;
            case ERROR_CHECK_DEBUG_USE_SW_MODE:
                name = "ERROR_CHECK_DEBUG_USE_SW_MODE";
                break;
            case ERROR_VE_DUPLICATED_START:
                name = "ERROR_VE_DUPLICATED_START";
                break;
            case ERROR_VE_NOT_STARTED:
                name = "ERROR_VE_NOT_STARTED";
                break;
            case ERROR_VE_INAVLID_WIDTH_HEIGHT:
                name = "ERROR_VE_INAVLID_WIDTH_HEIGHT";
                break;
            case ERROR_VE_INAVLID_FPS:
                name = "ERROR_VE_INAVLID_FPS";
                break;
            case ERROR_VE_INAVLID_QUALITY:
                name = "ERROR_VE_INAVLID_QUALITY";
                break;
            case ERROR_VE_INAVLID_FILE:
                name = "ERROR_VE_INAVLID_FILE";
                break;
            case ERROR_VE_INAVLID_START_TIME:
                name = "ERROR_VE_INAVLID_START_TIME";
                break;
            case ERROR_VE_INAVLID_DURATION:
                name = "ERROR_VE_INAVLID_DURATION";
                break;
            case ERROR_VE_CRITICAL:
                name = "ERROR_VE_CRITICAL";
                break;
            case ERROR_VE_VIDEO_ENCODER_INIT:
                name = "ERROR_VE_VIDEO_ENCODER_INIT";
                break;
            case ERROR_VE_FFMPEG_VIDEO_ENCODER_INIT:
                name = "ERROR_VE_FFMPEG_VIDEO_ENCODER_INIT";
                break;
            case ERROR_VE_INVALID_MUXER:
                name = "ERROR_VE_INVALID_MUXER";
                break;
            case ERROR_VE_FAILED_TO_MUX_MEDIA:
                name = "ERROR_VE_FAILED_TO_MUX_MEDIA";
                break;
            // 0x1700 gets its own case because, unlike the other block bases, no other constant
            // shares this value.
            case ERROR_VE_NATIVE_BASE:
                name = "ERROR_VE_NATIVE_BASE";
                break;
            case ERROR_VE_NATIVE_ALLOC_FAILED:
                name = "ERROR_VE_NATIVE_ALLOC_FAILED";
                break;
            case ERROR_VE_NATIVE_PARAMETERS_INVALID:
                name = "ERROR_VE_NATIVE_PARAMETERS_INVALID";
                break;
            case ERROR_VE_NATIVE_BITMAP_FORMAT:
                name = "ERROR_VE_NATIVE_BITMAP_FORMAT";
                break;
            case ERROR_VE_NATIVE_NO_CONTEXT:
                name = "ERROR_VE_NATIVE_NO_CONTEXT";
                break;
            case ERROR_VE_NATIVE_NO_GLOBAL_INSTANCE:
                name = "ERROR_VE_NATIVE_NO_GLOBAL_INSTANCE";
                break;
            case ERROR_VE_NATIVE_NO_STREAM_FOUND:
                name = "ERROR_VE_NATIVE_NO_STREAM_FOUND";
                break;
            case ERROR_VE_NATIVE_DECODER_FOUND:
                name = "ERROR_VE_NATIVE_DECODER_FOUND";
                break;
            case ERROR_VE_NATIVE_ENCODER_FOUND:
                name = "ERROR_VE_NATIVE_ENCODER_FOUND";
                break;
            case ERROR_VE_NATIVE_DUPLICATED_INIT:
                name = "ERROR_VE_NATIVE_DUPLICATED_INIT";
                break;
            case ERROR_VE_NATIVE_DECODE_FAILED:
                name = "ERROR_VE_NATIVE_DECODE_FAILED";
                break;
            case ERROR_VE_NATIVE_BUFFER_NOT_READY:
                name = "ERROR_VE_NATIVE_BUFFER_NOT_READY";
                break;
            case ERROR_VE_NATIVE_CONTEXT_EXIST_ALREADY:
                name = "ERROR_VE_NATIVE_CONTEXT_EXIST_ALREADY";
                break;
            case ERROR_VE_NATIVE_CONVERT_ERROR:
                name = "ERROR_VE_NATIVE_CONVERT_ERROR";
                break;
            case ERROR_INIT_AUDIO_GET_INFO:
                name = "ERROR_INIT_AUDIO_GET_INFO";
                break;
            case ERROR_INIT_IMAGE_FAILED_TO_GET_IMAGE_INFO:
                name = "ERROR_INIT_IMAGE_FAILED_TO_GET_IMAGE_INFO";
                break;
            // Catches every value without a case, including gaps inside blocks such as 0x1404 to
            // 0x140f and 0x1419 to 0x142f, and all negatives. %x prints a negative int in two's
            // complement, so -1 yields ERROR_0xffffffff.
            default:
                name = "ERROR";
                break;
        }
        // Locale.ENGLISH keeps the output independent of the device's default locale. Because the
        // hex part has no fixed width, 0x0 and 0x1700 differ in length.
        return String.format(Locale.ENGLISH, "%s_0x%x", name, Integer.valueOf(code));
    }

    /**
     * Mutable record tying one code to a category string and a symbol string; the constructor
     * stores the three arguments as given, with no checks.
     */
    public static final class ErrorEntry {
        public int    code;
        public String category;
        public String symbol;

        public ErrorEntry(int code, String category, String symbol) {
            this.code = code;
            this.category = category;
            this.symbol = symbol;
        }
    }

    /**
     * Eight entries ordered by ascending code. Sentinels at Integer.MIN_VALUE and
     * Integer.MAX_VALUE, labelled ERROR_UNDEFINED, enclose the success code and five block starts.
     * So 0x1505 falls between the 0x1500 and 0x1600 entries, and 0x1401 between the ERROR_OK and
     * 0x1410 entries. Every entry uses the category SAVE_ERROR. The fields referenced here are
     * compile-time constants declared further down, so their values are already fixed when this
     * array is built.
     */
    private static final ErrorEntry[] ENTRIES = {
            new ErrorEntry(Integer.MIN_VALUE, "SAVE_ERROR", "ERROR_UNDEFINED"),

            // basic
            new ErrorEntry(ErrorCodes.ERROR_OK, "SAVE_ERROR", "HW_RESULT"),
            new ErrorEntry(ErrorCodes.ERROR_HW_SAVE_PREPARE_BASE, "SAVE_ERROR", "HW_PREPARE"),
            new ErrorEntry(ErrorCodes.ERROR_HW_SAVE_DECODE_BASE, "SAVE_ERROR","HW_CODEC"),
            new ErrorEntry(ErrorCodes.ERROR_CHECK_HW_DECODER_BASE, "SAVE_ERROR","HW_CHECK"),
            new ErrorEntry(ErrorCodes.ERROR_VE_BASE, "SAVE_ERROR", "VE_INVALID"),
            new ErrorEntry(ErrorCodes.ERROR_VE_NATIVE_BASE, "SAVE_ERROR", "VE_NATIVE"),

            new ErrorEntry(Integer.MAX_VALUE, "SAVE_ERROR", "ERROR_UNDEFINED"),
    };

    /**
     * basic result
     */
    /** operation is success */
    public static final int ERROR_OK                                       = 0x0000;
    /** 0x1400 hardware base section */
    public static final int ERROR_HW_SAVE_BASE                             = 0x1400;
    /** operation is canceled by user */
    public static final int ERROR_HW_SAVE_CANCELED                         = 0x1400;
    /** operation is failed */
    public static final int ERROR_HW_SAVE_FAILED                           = 0x1401;

    /**
     * The plain results of the 0x1400 block run from 0x1400 to 0x1403; the prepare codes then
     * start at 0x1410.
     */
    public static final int ERROR_HW_SAVE_SWITH_TO_FFMPEG                  = 0x1402;

    public static final int ERROR_HW_SAVE_FAILED_UNKNOWN                   = 0x1403;

    /** 0x1410 prepare error */
    public static final int ERROR_HW_SAVE_PREPARE_BASE                     = 0x1410;

    /**
     * Same value as ERROR_HW_SAVE_PREPARE_BASE, so a comparison against either constant matches
     * the same code.
     */
    public static final int ERROR_HW_SAVE_PREPARE_ILLEGAL_STATE_EXCEPION   = 0x1410;

    public static final int ERROR_HW_SAVE_PREPARE_NO_SUITABLE_DECODER      = 0x1411;

    public static final int ERROR_HW_SAVE_PREPARE_ISPREPARED               = 0x1412;

    public static final int ERROR_HW_SAVE_PREPARE_NO_FILEPATH              = 0x1413;

    public static final int ERROR_HW_SAVE_PREPARE_NO_SURFACE               = 0x1414;

    public static final int ERROR_HW_SAVE_PREPARE_NO_VIDEO_TRACK           = 0x1415;

    public static final int ERROR_HW_SAVE_PREPARE_CODEC_CONFIG_ABORT       = 0x1416;

    public static final int ERROR_HW_SAVE_PREPARE_CODEC_START_ABORT        = 0x1417;

    /**
     * Last prepare code; values 0x1419 to 0x142f have no constant before the decode block starts.
     */
    public static final int ERROR_HW_SAVE_PREPARE_IO_EXCEPTION             = 0x1418;

    /**
     * Starts the decode block at 0x1430 and equals ERROR_HW_SAVE_DECODE_EXCEPTION, the first code
     * in it.
     */
    public static final int ERROR_HW_SAVE_DECODE_BASE                      = 0x1430;

    public static final int ERROR_HW_SAVE_DECODE_EXCEPTION                 = 0x1430;

    public static final int ERROR_HW_SAVE_ENCODE_EXCEPTION                 = 0x1431;

    public static final int ERROR_HW_SAVE_OTHER_EXCEPION                   = 0x1432;

    /**
     * The block base and the API 16 code are both 0x1500, so either name identifies that value.
     */
    public static final int ERROR_CHECK_HW_DECODER_BASE                    = 0x1500;
    public static final int ERROR_CHECK_HW_DECODER_BELOW_API_16            = 0x1500;

    public static final int ERROR_CHECK_HW_DECODER_BELOW_API_18            = 0x1501;

    public static final int ERROR_CHECK_HW_DECODER_BELOW_API_21            = 0x1502;

    public static final int ERROR_CHECK_HW_WIDTH_NOT_SUPPORTED             = 0x1503;

    public static final int ERROR_CHECK_HW_MEDIAFORMAT_NOT_FOUND           = 0x1504;

    public static final int ERROR_CHECK_HW_DECODE_INFO_NOT_FOUND           = 0x1505;

    public static final int ERROR_CHECK_HW_DECODE_QUERY_EXCEPTION          = 0x1506;

    /**
     * Codes 0x1507 through 0x150b carry the HW_SAVE prefix but are numbered inside the 0x1500
     * block, after the check codes.
     */
    public static final int ERROR_HW_SAVE_FIRST_FRAME_DECODE_TIME_OUT      = 0x1507;

    public static final int ERROR_HW_SAVE_INVALID_PARAM                    = 0x1508;

    public static final int ERROR_HW_SAVE_FAILED_TO_CREATE_VIDEO_ENGINE    = 0x1509;

    /**
     * The hex count continues past 9, so this code follows 0x1509 as 0x150a, which is decimal
     * 5386.
     */
    public static final int ERROR_HW_SAVE_TASK_THROWABLE                   = 0x150a;

    public static final int ERROR_HW_SAVE_SEEK_THROWABLE                   = 0x150b;

    public static final int ERROR_CHECK_HW_OTHER_EXCEPTION                 = 0x150c;

    /**
     * Highest value in the 0x1500 block; the video engine codes begin at 0x1600.
     */
    public static final int ERROR_CHECK_DEBUG_USE_SW_MODE                  = 0x150d;
    /** 0x1600 Video Engine base section */
    public static final int ERROR_VE_BASE                                  = 0x1600;

    /**
     * Equal to ERROR_VE_BASE, so the video engine block's base and its first code are one value.
     */
    public static final int ERROR_VE_DUPLICATED_START                      = 0x1600;

    public static final int ERROR_VE_NOT_STARTED                           = 0x1601;

    public static final int ERROR_VE_INAVLID_WIDTH_HEIGHT                  = 0x1602;

    public static final int ERROR_VE_INAVLID_FPS                           = 0x1603;

    public static final int ERROR_VE_INAVLID_QUALITY                       = 0x1604;

    public static final int ERROR_VE_INAVLID_FILE                          = 0x1605;

    public static final int ERROR_VE_INAVLID_START_TIME                    = 0x1606;

    public static final int ERROR_VE_INAVLID_DURATION                      = 0x1607;

    public static final int ERROR_VE_CRITICAL                              = 0x1608;

    public static final int ERROR_VE_VIDEO_ENCODER_INIT                    = 0x1609;

    public static final int ERROR_VE_FFMPEG_VIDEO_ENCODER_INIT             = 0x160a;

    public static final int ERROR_VE_INVALID_MUXER                         = 0x160b;

    /**
     * Last video engine code; 0x160d through 0x16ff have no constant.
     */
    public static final int ERROR_VE_FAILED_TO_MUX_MEDIA                   = 0x160c;
    /**
     *  Native Video Engine base
     */
    public static final int ERROR_VE_NATIVE_BASE                           = 0x1700;

    /** memory allocation error */
    public static final int ERROR_VE_NATIVE_ALLOC_FAILED                   = 0x1701;

    /**
     * Native codes count up from 0x1701, leaving the base 0x1700 as a value of its own.
     */
    public static final int ERROR_VE_NATIVE_PARAMETERS_INVALID             = 0x1702;

    public static final int ERROR_VE_NATIVE_BITMAP_FORMAT                  = 0x1703;

    public static final int ERROR_VE_NATIVE_NO_CONTEXT                     = 0x1704;

    public static final int ERROR_VE_NATIVE_NO_GLOBAL_INSTANCE             = 0x1705;

    public static final int ERROR_VE_NATIVE_NO_STREAM_FOUND                = 0x1706;

    public static final int ERROR_VE_NATIVE_DECODER_FOUND                  = 0x1707;

    public static final int ERROR_VE_NATIVE_ENCODER_FOUND                  = 0x1708;

    public static final int ERROR_VE_NATIVE_DUPLICATED_INIT                = 0x1709;

    public static final int ERROR_VE_NATIVE_DECODE_FAILED                  = 0x170a;

    public static final int ERROR_VE_NATIVE_BUFFER_NOT_READY               = 0x170b;

    public static final int ERROR_VE_NATIVE_CONTEXT_EXIST_ALREADY          = 0x170c;

    /**
     * Last native code at 0x170d; the next defined value is 0x1800.
     */
    public static final int ERROR_VE_NATIVE_CONVERT_ERROR                  = 0x170d;

    /**
     *  Initialization errors
     */
    public static final int ERROR_INIT_AUDIO_GET_INFO                        = 0x1800;

    /**
     * Stands alone at 0x3000, far above the other blocks, and toErrorString still has a case for
     * it.
     */
    public static final int ERROR_INIT_IMAGE_FAILED_TO_GET_IMAGE_INFO        = 0x3000;
}
