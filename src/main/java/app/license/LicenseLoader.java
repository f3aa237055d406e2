/*
 * Supplies a licence string to the manager returned by ServiceLocator. applyLicense reads a
 * bundled asset through the app context's AssetManager. When that gives an empty string, either
 * because the asset cannot be opened or because it holds only whitespace, it uses the licence held
 * by the CacheInitializer singleton instead.
 */
package app.license;

import app.client.core.factory.CacheInitializer;
import de.valvono.AppContextUtils;
import de.valvono.ServiceLocator;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseLoader {

	public static void applyLicense() {
		String licence = readLicenseFile();

		if(licence.isEmpty()) {
			licence = CacheInitializer.getInstance().getLicense();
		}

		ServiceLocator.getValvonoManager().setLicenseValvono(licence);
	}

	private static String readLicenseFile() {

		InputStream inputStream = null;
		BufferedReader reader = null;
		String licFileName = "valvono/licences/" + "com.ibm.de.ish.app.fenrovex.prod" + ".lic";
		try {
			inputStream = AppContextUtils.getAppContext().getAssets().open(licFileName);
		} catch (IOException e) {
			return "";
		}

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));

			String readLine;
			StringBuilder sb = new StringBuilder();
			while ((readLine = reader.readLine()) != null) {
				// readLine drops line terminators and nothing is put between lines, so a key split
				// over several lines comes back as one unbroken string.
				sb.append(readLine);
			}
			return sb.toString().trim();
		} catch (IOException e) {
			throw new RuntimeException("Error while reading license file 'assets/" + licFileName + "': ", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new RuntimeException("Error while reading license file 'assets/" + licFileName + "': ", e);
				}
			}
		}
	}
}
