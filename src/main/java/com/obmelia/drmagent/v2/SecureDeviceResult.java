package com.obmelia.drmagent.v2;

import java.util.List;

/**
 * This class is used to model the result of a security evaluation on the end-user device.
 */

public class SecureDeviceResult {
  /** The list of black listed installed applications. */
  public List<String> mBlackListedInstalledApplications;
  
  /** Is set if the device property settings caused the failure of the security evaluation. */
  public boolean mPropertyCheckFailed;
  
  /** Is set if the file system caused the failure of the security evaluation. */
  public boolean mFileSystemCheckFailed;
  
  /** Is set if one of the system executables caused the failure of the security evaluation. */
  public boolean mExecutableCheckFailed;
  
  /** Is set if a directory permission check caused the failure of the security evaluation. */
  public boolean mDirectoryPermissionCheckFailed;
  
  /** The list of black listed Java packages that were detected. */
  public List<String> mBlackListedJavaPackages;
  
  /**
   * This method could be used to determine if the device is permitted to use the DRMAgent or not.
   * @return Boolean indicating if the device is secure.
   */
  public boolean isSecureDevice() {
    // Throws NullPointerException if either list is null, even though equals and hashCode allow
    // null lists; both lists must be set before calling. The non-short-circuit | evaluates every
    // operand, so neither list's isEmpty() is skipped even when a flag is already true.
    return !(mPropertyCheckFailed | mFileSystemCheckFailed | mExecutableCheckFailed | mDirectoryPermissionCheckFailed | !mBlackListedInstalledApplications.isEmpty() | !mBlackListedJavaPackages.isEmpty());
  }

  @Override
  public boolean equals(final Object o) {
    boolean ret = true;

    // Identical references are equal without comparing anything, and that includes lists that are
    // null.
    if( this == o ) {
      // No need to compare the flags.
    } else if( !(o instanceof SecureDeviceResult) ) {
      ret = false;
    } else {
      final SecureDeviceResult that = (SecureDeviceResult) o;

      if( this.mPropertyCheckFailed != that.mPropertyCheckFailed ) {
        ret = false;
      } else if( this.mFileSystemCheckFailed != that.mFileSystemCheckFailed ) {
        ret = false;
      } else if( this.mExecutableCheckFailed != that.mExecutableCheckFailed ) {
        ret = false;
      } else if( this.mDirectoryPermissionCheckFailed != that.mDirectoryPermissionCheckFailed ) {
        ret = false;
      } else if( this.mBlackListedJavaPackages != null ? !this.mBlackListedJavaPackages.equals(that.mBlackListedJavaPackages) : that.mBlackListedJavaPackages != null ) {
        ret = false;
      } else if( this.mBlackListedInstalledApplications != null ? !this.mBlackListedInstalledApplications.equals(that.mBlackListedInstalledApplications) : that.mBlackListedInstalledApplications != null ) {
        ret = false;
      }
    }

    return ret;
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals. For example, only mPropertyCheckFailed true with both
    // lists null gives 1 multiplied by 31 five times, which is 28629151.
    int result = mPropertyCheckFailed ? 1 : 0;

    result = 31 * result + (mFileSystemCheckFailed ? 1 : 0);
    result = 31 * result + (mExecutableCheckFailed ? 1 : 0);
    result = 31 * result + (mDirectoryPermissionCheckFailed ? 1 : 0);
    result = 31 * result + (this.mBlackListedJavaPackages != null ? this.mBlackListedJavaPackages.hashCode() : 0);
    result = 31 * result + (this.mBlackListedInstalledApplications != null ? this.mBlackListedInstalledApplications.hashCode() : 0);

    return result;
  }

  @Override
  public String toString() {
    return "SecureDeviceResult{" +
        "mBlackListedInstalledApplications=" + mBlackListedInstalledApplications +
        ", mPropertyCheckFailed=" + mPropertyCheckFailed +
        ", mFileSystemCheckFailed=" + mFileSystemCheckFailed +
        ", mExecutableCheckFailed=" + mExecutableCheckFailed +
        ", mDirectoryPermissionCheckFailed=" + mDirectoryPermissionCheckFailed +
        ", mBlackListedJavaPackages=" + mBlackListedJavaPackages +
        '}';
  }

}
