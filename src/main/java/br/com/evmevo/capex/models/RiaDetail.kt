/*
 * Holds one RiaDetail record as Gson reads it from JSON, with each @SerializedName key matching
 * its property name so renaming a property does not change the expected key. Scalar fields carry
 * identifiers, names, codes and amounts, while nested objects and lists carry the spend details,
 * the one-pager info, transactions, reviewers, documents, relationships and audit trails. Dates
 * and the current-year cash-flow estimate stay as raw strings, so any parsing or formatting
 * happens wherever the record is used.
 */
package br.com.evmevo.capex.models

import com.google.gson.annotations.SerializedName

/**
 * Only riaAuditTrails is declared nullable, so only that list is expected to be absent from the
 * payload. Gson fills properties by reflection rather than through this constructor, so a missing
 * or null key can still leave a non-null property holding null and fail later, when it is read. As
 * a data class, equals, hashCode and copy cover every property, nested lists included.
 */
data class RiaDetail(
  @SerializedName("riaId")
  val riaId: String,
  @SerializedName("riaNumber")
  val riaNumber: String,
  @SerializedName("riaType")
  val riaType: String,
  @SerializedName("riaTitle")
  val riaTitle: String,
  @SerializedName("budgetYear")
  val budgetYear: Int,
  @SerializedName("projectDescription")
  val projectDescription: String,
  @SerializedName("projectJustification")
  val projectJustification: String,
  @SerializedName("projectOwners")
  val projectOwners: String,
  @SerializedName("projectNotifier")
  val projectNotifier: String,
  @SerializedName("regionId")
  val regionId: Int,
  @SerializedName("regionName")
  val regionName: String,
  @SerializedName("zoneCode")
  val zoneCode: String,
  @SerializedName("zoneName")
  val zoneName: String,
  @SerializedName("countryCode")
  val countryCode: String,
  @SerializedName("countryName")
  val countryName: String,
  @SerializedName("plantCode")
  val plantCode: String,
  @SerializedName("plantName")
  val plantName: String,
  @SerializedName("packageCode")
  val packageCode: String,
  @SerializedName("packageName")
  val packageName: String,
  @SerializedName("categoryCode")
  val categoryCode: String,
  @SerializedName("categoryName")
  val categoryName: String,
  @SerializedName("subpackageCode")
  val subpackageCode: String,
  @SerializedName("subpackageName")
  val subpackageName: String,
  @SerializedName("areaCode")
  val areaCode: String,
  @SerializedName("areaName")
  val areaName: String,
  @SerializedName("businessStreamCode")
  val businessStreamCode: Int,
  @SerializedName("businessStreamName")
  val businessStreamName: String,
  @SerializedName("zxSpecificationCode")
  val zxSpecificationCode: Int,
  @SerializedName("zxSpecificationName")
  val zxSpecificationName: String,
  @SerializedName("currency")
  val currency: String,
  @SerializedName("totalProjectAmount")
  val totalProjectAmount: Double,
  @SerializedName("projectStartDate")
  val projectStartDate: String,
  @SerializedName("projectEndDate")
  val projectEndDate: String,
  @SerializedName("benefitStartDate")
  val benefitStartDate: String,
  @SerializedName("spendDetailsInfo")
  val spendDetailsInfo: RiaSpendDetailsInfo,
  @SerializedName("capitalRIAAmount")
  val capitalRIAAmount: Double,
  @SerializedName("overUnderBudget")
  val overUnderBudget: Double,
  @SerializedName("projectFundingSource")
  val projectFundingSource: String,
  @SerializedName("estimatedCurrentYearCashFlow")
  val estimatedCurrentYearCashFlow: String,
  @SerializedName("onePagerInfo")
  val onePagerInfo: RiaOnePagerInfo,
  @SerializedName("transactions")
  val transactions: List<RiaTransactions>,
  @SerializedName("reviewers")
  val reviewers: List<RiaReviewers>,
  @SerializedName("lastReviewer")
  val lastReviewer: String,
  @SerializedName("riaDocuments")
  val riaDocuments: List<RiaDocument>,
  @SerializedName("riaRelationships")
  val riaRelationships: List<RiaRelationships>,
  @SerializedName("riaAuditTrails")
  val riaAuditTrails: List<RiaAuditTrails>?
)
