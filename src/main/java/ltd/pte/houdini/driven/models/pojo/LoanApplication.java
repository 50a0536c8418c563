/*
 * Holds one loan application as a plain mutable bean: package, listing, lender and applicant
 * identifiers, the applicant's personal details, listing price figures, the LoanDetails terms, a
 * status string, document image and file URLs, and created and updated timestamps as strings. Each
 * accessor reads or writes a single field with no validation or copying. It does not implement
 * Parcelable, unlike the LoanDetails it contains.
 */
package ltd.pte.houdini.driven.models.pojo;

import java.util.Arrays;

public class LoanApplication {
    /**
     * The only boxed identifier here, so it can be null; the other ids are primitive longs that
     * read as 0 when unset.
     */
    private Long id;
    private long loanPackageId;
    private long listingId;
    private long lenderId;
    private long applicantUserId;
    private String applicantDateOfBirth;
    private String applicantNRIC;
    private String applicantFullName;
    private String applicantEmail;
    /**
     * Held as a long, so leading zeros, spaces or a plus sign cannot be kept; for example the
     * digits 0012 are stored as 12.
     */
    private long applicantContactNumber;
    /**
     * Primitive doubles, so unset figures read as 0.0.
     */
    private double listingOmv;
    private double listingPrice;
    private LoanDetails loanDetails;
    /**
     * A free-form string; no set of allowed values is enforced in this class.
     */
    private String status;
    private String nricFrontImageUrl;
    private String nricBackImageUrl;
    /**
     * Arrays are stored and returned by reference and may be null until set; toString prints them
     * with Arrays.toString.
     */
    private String[] noaFileUrls;
    private String[] cpfFileUrls;
    /**
     * Timestamps kept as raw strings; nothing here parses or formats them.
     */
    private String createdAt;
    private String updatedAt;

    /**
     * Leaves every field at its Java default: null for the objects and arrays, 0 for the long ids
     * and contact number, 0.0 for the doubles.
     */
    public LoanApplication() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getLoanPackageId() {
        return loanPackageId;
    }

    public void setLoanPackageId(long loanPackageId) {
        this.loanPackageId = loanPackageId;
    }

    public long getListingId() {
        return listingId;
    }

    public void setListingId(long listingId) {
        this.listingId = listingId;
    }

    public long getLenderId() {
        return lenderId;
    }

    public void setLenderId(long lenderId) {
        this.lenderId = lenderId;
    }

    public long getApplicantUserId() {
        return applicantUserId;
    }

    public void setApplicantUserId(long applicantUserId) {
        this.applicantUserId = applicantUserId;
    }

    public String getApplicantDateOfBirth() {
        return applicantDateOfBirth;
    }

    public void setApplicantDateOfBirth(String applicantDateOfBirth) {
        this.applicantDateOfBirth = applicantDateOfBirth;
    }

    public String getApplicantFullName() {
        return applicantFullName;
    }

    public void setApplicantFullName(String applicantFullName) {
        this.applicantFullName = applicantFullName;
    }

    public String getApplicantEmail() {
        return applicantEmail;
    }

    public void setApplicantEmail(String applicantEmail) {
        this.applicantEmail = applicantEmail;
    }

    public long getApplicantContactNumber() {
        return applicantContactNumber;
    }

    public void setApplicantContactNumber(long applicantContactNumber) {
        this.applicantContactNumber = applicantContactNumber;
    }

    public double getListingOmv() {
        return listingOmv;
    }

    public void setListingOmv(double listingOmv) {
        this.listingOmv = listingOmv;
    }

    public double getListingPrice() {
        return listingPrice;
    }

    public void setListingPrice(double listingPrice) {
        this.listingPrice = listingPrice;
    }

    /**
     * Returns the held LoanDetails object itself, so changes made through it alter this
     * application.
     */
    public LoanDetails getLoanDetails() {
        return loanDetails;
    }

    public void setLoanDetails(LoanDetails loanDetails) {
        this.loanDetails = loanDetails;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNricFrontImageUrl() {
        return nricFrontImageUrl;
    }

    public void setNricFrontImageUrl(String nricFrontImageUrl) {
        this.nricFrontImageUrl = nricFrontImageUrl;
    }

    public String getNricBackImageUrl() {
        return nricBackImageUrl;
    }

    public void setNricBackImageUrl(String nricBackImageUrl) {
        this.nricBackImageUrl = nricBackImageUrl;
    }

    public String[] getNoaFileUrls() {
        return noaFileUrls;
    }

    /**
     * Keeps the caller's array, so later edits to it change this application's list too.
     */
    public void setNoaFileUrls(String[] noaFileUrls) {
        this.noaFileUrls = noaFileUrls;
    }

    public String[] getCpfFileUrls() {
        return cpfFileUrls;
    }

    public void setCpfFileUrls(String[] cpfFileUrls) {
        this.cpfFileUrls = cpfFileUrls;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * applicantNRIC is set and read only through this pair; toString below does not print it.
     */
    public void setApplicantNRIC(String applicantNRIC) {
        this.applicantNRIC = applicantNRIC;
    }

    public String getApplicantNRIC() {
        return applicantNRIC;
    }

    @Override
    public String toString() {
        // Prints every field except applicantNRIC; null strings appear as 'null' in quotes and
        // null arrays as null.
        return "LoanApplication{" +
                "id=" + id +
                ", loanPackageId=" + loanPackageId +
                ", listingId=" + listingId +
                ", lenderId=" + lenderId +
                ", applicantUserId=" + applicantUserId +
                ", applicantDateOfBirth='" + applicantDateOfBirth + '\'' +
                ", applicantFullName='" + applicantFullName + '\'' +
                ", applicantEmail='" + applicantEmail + '\'' +
                ", applicantContactNumber=" + applicantContactNumber +
                ", listingOmv=" + listingOmv +
                ", listingPrice=" + listingPrice +
                ", loanDetails=" + loanDetails +
                ", status='" + status + '\'' +
                ", nricFrontImageUrl='" + nricFrontImageUrl + '\'' +
                ", nricBackImageUrl='" + nricBackImageUrl + '\'' +
                ", noaFileUrls=" + Arrays.toString(noaFileUrls) +
                ", cpfFileUrls=" + Arrays.toString(cpfFileUrls) +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
