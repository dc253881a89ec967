/*
 * Builds and sends crash reports. getReportFiles lists the per-locale files under the device-id
 * directory that exist, and addIfNotEmpty zips such a list into a given path. buildReport joins a
 * header with the channel and version code, device and storage details, the Throwable's stack
 * trace and an optional log buffer. It then appends an existing packaged file as URL-encoded
 * Base64 and deletes that file. uploadReport posts a byte array to the address returned by
 * ConfigProvider.getRegion().
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import app.config3.ConfigProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CrashReporter {
	/**
	 * Ignores every parameter and writes only one error line to the Android log.
	 */
	public static void logReportFailure(Context context, Throwable exception, boolean crashed, List<String> reportFiles, boolean forceReport) {
		Log.e("", strings.StringDecoder.decode("", ""));
	}

	/**
	 * Returns false without touching the file system when the list is empty; otherwise it zips the
	 * listed paths into includePath and returns true.
	 */
	public static boolean addIfNotEmpty(List<String> reportFiles, String includePath) {
		if (reportFiles.isEmpty()) {
			return false;
		}

		ZipUtils.zip(reportFiles, includePath);
		return true;
	}

	/**
	 * Writes bytes as the request body with 10-second connect and read timeouts. Any Throwable,
	 * including network errors, is caught and printed, so the caller gets no failure result.
	 */
	public static void uploadReport(Context context, byte[] bytes, boolean crashed) {
		URL url = null;
		HttpURLConnection connection = null;
		OutputStream out = null;
		InputStreamReader isr = null;
		try {
			url = new URL(ConfigProvider.getInstance().getRegion());
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod(strings.StringDecoder.decode("", ""));
			connection.setRequestProperty(strings.StringDecoder.decode("", ""), strings.StringDecoder.decode("", ""));
			connection.setRequestProperty(strings.StringDecoder.decode("", ""), strings.StringDecoder.decode("", ""));
			connection.connect();
			out = connection.getOutputStream();
			out.write(bytes);
			int code = connection.getResponseCode();
			AppLog.error(strings.StringDecoder.decode("", ""), strings.StringDecoder.decode("", "") + code);
			// The response body is read, in 1024-char chunks, only when the status is 200.
			if (200 == code) {
				isr = new InputStreamReader(connection.getInputStream());
				char[] buffer = new char[1024];
				StringBuffer sb = new StringBuffer();
				int len;
				while ((len = isr.read(buffer)) != -1) {
					sb.append(buffer, 0, len);
				}
				Log.e(strings.StringDecoder.decode("", ""), strings.StringDecoder.decode("", "") + code);
			}
			connection.disconnect();
		} catch (Throwable th) {
			th.printStackTrace();
		} finally {
			// Closing in finally releases the stream and reader on both the success and exception
			// paths. disconnect() is reached only when no exception occurred.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The header is added first, then the device section, stack trace and log text, then a decoded
	 * string. The packaged file's payload comes last.
	 */
	public static String buildReport(Context context, Throwable th, String reportPackagedFile, String deviceId, String logBuffer) {
		StringBuffer report = new StringBuffer();

		report.append(buildHeader(context));

		StringBuffer error = new StringBuffer();
		error.append(buildDeviceInfo(context, deviceId));

		error.append("\n");
		error.append("\n");

		// Throwable
		if (th != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			th.printStackTrace(pw);
			error.append(sw.getBuffer());
		}

		// Log出力
		if (logBuffer != null) {
			error.append(strings.StringDecoder.decode("", "") + logBuffer + "\n");
		}

		report.append(error.toString());
		report.append(strings.StringDecoder.decode("", ""));

		try {
			// post data
			long postDataLength = 0;
			File packageFile = new File(reportPackagedFile);
			FileInputStream fis = new FileInputStream(packageFile);
			byte[] all = new byte[8196];
			int b = -1;
			while ((b = fis.read(all)) != -1) {
				postDataLength += b;
			}
			fis.close();

			packageFile = new File(reportPackagedFile);
			fis = new FileInputStream(packageFile);
			// The (int) cast keeps the buffer size within int range.
			byte[] postData = new byte[(int) postDataLength];
			fis.read(postData);
			fis.close();

			// Base64.DEFAULT inserts line breaks, and URL encoding then escapes those along with
			// '+', '/' and '='.
			String valueEncoded = Base64.encodeToString(postData, Base64.DEFAULT);
			report.append(URLEncoder.encode(valueEncoded, strings.StringDecoder.decode("", "")));

			// The deletion runs only if reading and encoding succeed. On an IOException or a
			// missing file, the report is returned without the payload.
			FileUtils2.deleteFilePath(reportPackagedFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return report.toString();
	}

	/**
	 * The channel goes through the one-argument URLEncoder.encode, which uses the platform default
	 * charset.
	 */
	private static String buildHeader(Context context) {
		StringBuffer header = new StringBuffer();
		header.append(strings.StringDecoder.decode("", ""));
		header.append(URLEncoder.encode(ConfigProvider.getInstance().getChannel()));
		header.append(strings.StringDecoder.decode("", ""));
		header.append(DeviceUtils.getVersionCode(context));
		header.append(strings.StringDecoder.decode("", ""));
		return header.toString();
	}

	/**
	 * Each device, display, storage, memory and time-zone value is appended after its own decoded
	 * string. The device id and version values come first, followed by a blank line.
	 */
	private static String buildDeviceInfo(Context context, String deviceId) {
		StringBuffer device = new StringBuffer();

		// Device info
		device.append(strings.StringDecoder.decode("", ""));
		device.append(deviceId);
		device.append(strings.StringDecoder.decode("", ""));
		device.append(DeviceUtils.getVersionName(context));
		device.append(strings.StringDecoder.decode("", ""));
		device.append(DeviceUtils.getVersionCode(context));
		device.append("\n");
		device.append("\n");

		// Device spec
		device.append(strings.StringDecoder.decode("", ""));
		device.append(Build.MODEL);
		device.append(strings.StringDecoder.decode("", ""));
		device.append(Build.VERSION.RELEASE);
		device.append(strings.StringDecoder.decode("", ""));
		device.append(context.getResources().getDisplayMetrics().widthPixels);
		device.append(strings.StringDecoder.decode("", ""));
		device.append(context.getResources().getDisplayMetrics().heightPixels);
		device.append(strings.StringDecoder.decode("", ""));
		device.append(context.getResources().getDisplayMetrics().densityDpi);
		device.append(strings.StringDecoder.decode("", ""));
		device.append(StorageInfo.getDataTotalMb() + strings.StringDecoder.decode("", ""));
		device.append(strings.StringDecoder.decode("", ""));
		device.append(StorageInfo.getExternalTotalMb() + strings.StringDecoder.decode("", ""));
		device.append(strings.StringDecoder.decode("", ""));
		device.append(StorageInfo.getDataFreeMb() + strings.StringDecoder.decode("", ""));
		device.append(strings.StringDecoder.decode("", ""));
		device.append(StorageInfo.getExternalFreeMb() + strings.StringDecoder.decode("", ""));
		device.append(strings.StringDecoder.decode("", ""));
		// Divides the byte count by 1024 twice in float, so 3,145,728 bytes becomes 3.0.
		device.append(StorageInfo.getAvailableBytes(ConfigProvider.getInstance().getAndroidId(context)) / 1024.0F / 1024.0F + strings.StringDecoder.decode("", ""));
		device.append(strings.StringDecoder.decode("", ""));
		device.append(MemoryUtils.getTotalMemoryMb());
		device.append(strings.StringDecoder.decode("", ""));
		device.append(MemoryUtils.getMaxMemoryMb());
		device.append(strings.StringDecoder.decode("", ""));
		device.append(MemoryUtils.getFreeMemoryMb());
		device.append(strings.StringDecoder.decode("", ""));
		// daylight=false with style 0, which is TimeZone.SHORT, gives the short standard-time name
		// in the default locale.
		device.append(TimeZone.getDefault().getDisplayName(false, 0));

		// Build info
		device.append(strings.StringDecoder.decode("", ""));
		device.append(ConfigProvider.getInstance().getBuild());
		device.append("\n");
		device.append("\n");

		return device.toString();
	}

	/**
	 * Builds one candidate path per supported locale as deviceId, then a separator, then the
	 * locale and a decoded suffix. Only candidates that exist are returned, as absolute paths, and
	 * a relative base resolves against the process working directory. If no locales are
	 * configured, the result is an empty list.
	 */
	public static List<String> getReportFiles(Context context) {
		AppLog.setDebugMode(true);
		String fileBase = ConfigProvider.getInstance().getDeviceId(context);
		List<String> reportFiles = new ArrayList<String>();
		List<String> supportedLocales = ConfigProvider.getInstance().getSupportedLocales();
		if (supportedLocales != null && supportedLocales.size() > 0) {
			for (String locale : supportedLocales) {
				reportFiles.add(fileBase + File.separator + locale + strings.StringDecoder.decode("", ""));
			}
		}
		List<String> paths = new ArrayList<String>();
		for (String path : reportFiles) {
			File file = new File(path);
			if (file.exists()) {
				paths.add(file.getAbsolutePath());
			}
		}
		return paths;
	}
}
