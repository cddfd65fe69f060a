package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * This is a utility class grouping all the parameters of a <code>installEntitlementRequest()</code> request.
 * <br>
 * The optional <code>customData</code> parameter can be used to "tag" the installEntitlementRequest.
 */

public class InstallEntitlementRequest {
	  
  /** This is an enum class that is used to distinguish the different entitlement types of an install entitlement request. */
  public enum InstallEntitlementRequestType {
    /** The content decryption entitlement is in the form of OMA 1 rights object. */
    OMA_RIGHTS,
    /** The content decryption entitlement is in the form of OMA 1 binary rights object. */
    OMA_BINARY_RIGHTS,
    /** The content decryption entitlement is in the form of OMA 2 trigger. */
    OMA_TRIGGER,
    /** The content decryption entitlement is in the form of an OMA 2 binary trigger. */
    OMA_BINARY_TRIGGER,
    /** The content decryption entitlement is in the form of a rights PDU. */
    OMA_RIGHTS_PDU,
    /** The content decryption entitlement is in the form of a WMDRM license response. */
    WM_LICENSE_RESPONSE,
    /** The content decryption entitlement is in the form of a PlayReady initiator. */
    PR_INITIATOR,
    /** The content decryption entitlement is in the form of a PlayReady license response. */
    PR_LICENSE_RESPONSE,
    /** The content decryption entitlement is in the form of a PlayReady join domain response. */
    PR_JOIN_DOMAIN_RESPONSE,
    /** The content decryption entitlement is in the form of PlayReady revocation data. */
    PR_REVOCATION_DATA
  }

  private InstallEntitlementRequestType mInstallEntitlementRequestType;
  /**
   * Never assigned by any constructor or setter, so it stays null; equals, hashCode and toString
   * still include it, which means it only ever contributes null or 0.
   */
  private DRMContentType mDRMContentType;
  private String mCustomData;
  /**
   * The stream is held, not read or copied here, so a request built from an InputStream can be
   * consumed once; equals and hashCode compare it by identity.
   */
  private InputStream mInputStream;
  private DRMLicenseAcquisitionHandler mDrmLicenseAcquisitionHandler;
  
  /**
   * Creates an install entitlement request reading from an InputStream.
   * @param installEntitlementRequestType The type of the entitlement request.
   * @param inputStream The InputStream to read from.
   */
  public InstallEntitlementRequest( final InstallEntitlementRequestType installEntitlementRequestType, final InputStream inputStream  ) {
    // Both arguments are checked before any field is set, so a failed check never leaves a
    // half-built request.
    DRMUtilities.requireNonNull("installEntitlementRequestType", installEntitlementRequestType);
    DRMUtilities.requireNonNull("inputStream", inputStream);

    mInstallEntitlementRequestType = installEntitlementRequestType;
    mInputStream = inputStream;
  }
  
  /**
   * Creates an install entitlement request using a byte[] as the basis for the input stream.
   * 
   * @param installEntitlementRequestType The type of the entitlement request.
   * @param bytes The byte[] to be used to create the input stream.
   */
  public InstallEntitlementRequest( final InstallEntitlementRequestType installEntitlementRequestType, final byte[] bytes ) {
    DRMUtilities.requireNonNull("installEntitlementRequestType", installEntitlementRequestType);
    DRMUtilities.requireNonNull("bytes", bytes);

    mInstallEntitlementRequestType = installEntitlementRequestType;
    // The array is wrapped, not copied, so changing it afterwards changes what the stream yields
    // until it has been read.
    mInputStream = new ByteArrayInputStream(bytes);
  }
  
  /**
   * Creates an install entitlement request using a String as the basis for the input stream.
   * 
   * @param installEntitlementRequestType The type of the entitlement request.
   * @param str The String to be used to create the byte[] of the InputStream.
   */
  public InstallEntitlementRequest( final InstallEntitlementRequestType installEntitlementRequestType, final String str ) {
    DRMUtilities.requireNonNull("installEntitlementRequestType", installEntitlementRequestType);
    // The cast to Object picks the general requireNonNull overload for a String argument.
    DRMUtilities.requireNonNull("str", (Object) str);

    mInstallEntitlementRequestType = installEntitlementRequestType;
    // getBytes() with no charset uses the platform default encoding, so non-ASCII text can produce
    // different bytes on different devices.
    mInputStream = new ByteArrayInputStream(str.getBytes());
  }

  /**
   * Converts a {@link DRMContentType} to a {@link InstallEntitlementRequestType}. If the {@link DRMContentType} is
   * unsupported by an {@link InstallEntitlementRequestType} this method will throw {@link DRMAgentException}.
   *
   * @param drmContentType The content type to convert.
   * @return The matching entitlement type.
   */
  private static InstallEntitlementRequestType convertToDRMEntitlementType(final DRMContentType drmContentType) {
    // Only the four PlayReady content types have a mapping; every other DRMContentType, including
    // the OMA and WMDRM ones, reaches the default branch and throws.
    final InstallEntitlementRequestType ret;

    // A null drmContentType throws NullPointerException when the switch runs, before the default
    // branch is reached.
    switch (drmContentType) {
      case DRM_MIMETYPE_PR_INITIATOR_XML_STRING:
        ret = InstallEntitlementRequestType.PR_INITIATOR;
        break;
      case DRM_MIMETYPE_PR_JOIN_DOMAIN_STRING:
        ret = InstallEntitlementRequestType.PR_JOIN_DOMAIN_RESPONSE;
        break;
      case DRM_MIMETYPE_PR_LICENSE_STRING:
        ret = InstallEntitlementRequestType.PR_LICENSE_RESPONSE;
        break;
      case DRM_MIMETYPE_PR_REVOCATION_DATA:
        ret = InstallEntitlementRequestType.PR_REVOCATION_DATA;
        break;
      default:
        throw new DRMAgentException("Unsupported entitlement type: " + drmContentType.name());
    }

    return ret;
  }

  /**
   * Retrieves the custom data (may be null) that is associated with the installEntitlementRequest().
   *
   * @return The custom data.
   */
  public String getCustomData() {
    return mCustomData;
  }

  /**
   * Sets the custom data (may be null) that is associated with the installEntitlementRequest().
   *
   * @param customData The custom data.
   */
  public void setCustomData( String customData ) {
    mCustomData = customData;
  }	

  /**
   * Gets the InputStream provided when the request was constructed.
   *
   * @return The input stream.
   */
  public InputStream getInputStream() {
    return mInputStream;
  }

  /**
   * Gets the type of install entitlement request.
   *
   * @return The type of installation to perform.
   */
  public InstallEntitlementRequestType getDRMEntitlementType() {
    return mInstallEntitlementRequestType;
  }
  
  /**
   * Gets the DRMLicenseAcquisitionHandler to perform license acquisition.
   * 
   * @return The DRMLicenseAcquisitionHandler to perform license acquisition. This value may be null.
   */
  public DRMLicenseAcquisitionHandler getDrmLicenseAcquisitionHandler() {
    return mDrmLicenseAcquisitionHandler;
  }

  /**
   * Sets the DRMLicenseAcquisitionHandler to perform license acquisition.
   *
   * @param drmLicenseAcquisitionHandler The DRMLicenseAcquisitionHandler for license acquisition.
   */
  public void setDrmLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
    mDrmLicenseAcquisitionHandler = drmLicenseAcquisitionHandler;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof InstallEntitlementRequest)) return false;

    InstallEntitlementRequest that = (InstallEntitlementRequest) o;

    // Custom data is compared by value, so two requests that differ only in their custom data tag
    // are never equal.
    if (mCustomData != null ? !mCustomData.equals(that.mCustomData) : that.mCustomData != null) return false;
    if (mDRMContentType != that.mDRMContentType) return false;
    if (mInstallEntitlementRequestType != that.mInstallEntitlementRequestType) return false;
    // InputStream does not override equals, so this is reference equality: two requests built from
    // identical bytes in separate calls are still unequal.
    if (mInputStream != null ? !mInputStream.equals(that.mInputStream) : that.mInputStream != null) return false;
    if (mDrmLicenseAcquisitionHandler != null ? !mDrmLicenseAcquisitionHandler.equals(that.mDrmLicenseAcquisitionHandler) : that.mDrmLicenseAcquisitionHandler != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // The field order differs from equals, but the same five fields are used, so equal objects
    // still get equal hash codes.
    int result = mInstallEntitlementRequestType != null ? mInstallEntitlementRequestType.hashCode() : 0;
    result = 31 * result + (mDRMContentType != null ? mDRMContentType.hashCode() : 0);
    result = 31 * result + (mInputStream != null ? mInputStream.hashCode() : 0);
    result = 31 * result + (mCustomData != null ? mCustomData.hashCode() : 0);
    result = 31 * result + (mDrmLicenseAcquisitionHandler != null ? mDrmLicenseAcquisitionHandler.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "InstallEntitlementRequest{" +
        "mCustomData='" + mCustomData + '\'' +
        ", mDRMEntitlementType=" + mInstallEntitlementRequestType +
        ", mDRMContentType=" + mDRMContentType +
        ", mInputStream=" + mInputStream +
        ", mDrmLicenseAcquisitionHandler=" + mDrmLicenseAcquisitionHandler +
        '}';
  }
}
