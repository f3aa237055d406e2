package de.valvono;

/**
 * Contract for the valvono manager: setup, license, lock screen, cellular data, migration, push
 * token, user data and capture settings.
 */
public interface ValvonoManager {
  // init
  void setApplicationId(String applicationId);

  void setCurrentAppVersion(String versionName);

  /**
   * Takes the app path including the package name as the library's base location.
   */
  void initialize(String appPathWithPackageName);

  /**
   * Returns whether the license code was accepted.
   */
  boolean setLicenseValvono(String licenseCode);

  void stop();

  String getSdkPath();

  void setLockScreenActivationByUserEnabled(boolean isEnabled);

  boolean isLockScreenActivationByUserEnabled();

  // lockscreen
  int getLockScreenActivationTimeInMinutes();

  // cellular access
  void setCellularDataUsageEnabled(boolean isEnabled);

  boolean isCellularDataUsageEnabled();

  // data migration
  void migrateValvonoLibraryDirectory(String oldPath, String newPath);

  /**
   * Lets callers check whether a library directory migration is still in progress before relying
   * on that directory.
   */
  boolean isValvonoLibraryMigrationRunning();

  // push registration
  void setRegisteredPushDeviceToken(String token);

  // user data
  void resetRememberUserLoginData();

  void resetFingerPrintAuthenticationEnabled();

  // document auto capture
  void setScanAutomaticCaptureEnabled(boolean isEnabled);

  boolean isScanAutomaticCaptureEnabled();

  boolean isRunningInSDKMode();
}
