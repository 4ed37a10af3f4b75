/*
 * Maps the protobuf vendor-list model into the UI-layer Core data classes through a set of
 * convertTo extension functions. VendorList.convertTo is the entry point: it converts each
 * consentable, vendor and stack through the matching extension below. Those in turn call the
 * converters for URLs, data retention and data categories. Scalar fields are carried across as
 * they are, and repeated fields become Kotlin lists or maps. No state is shared, so each function
 * can be called on its own.
 */
package com.fenmelio.appconsentv3.ui.model

import com.fenmelio.appconsent.core.model.api.proto.Consentable
import com.fenmelio.appconsent.core.model.api.proto.DataCategoryProtoMapper
import com.fenmelio.appconsent.core.model.api.proto.DataRetention
import com.fenmelio.appconsent.core.model.api.proto.Stack
import com.fenmelio.appconsent.core.model.api.proto.Vendor
import com.fenmelio.appconsent.core.model.api.proto.VendorList
import com.fenmelio.appconsent.core.model.api.proto.VendorUrl

/**
 * Only the consentables, vendors and stacks lists are mapped element by element;
 * publisherRestrictions, googleProvider and the scalar fields pass straight through.
 */
fun VendorList.convertTo() = VendorListCore(
    gvlVersion = this.gvlVersion,
    consentables = this.consentables.map { it.convertTo() },
    vendors = this.vendors.map { it.convertTo() },
    stacks = this.stacks.map { it.convertTo() },
    cmpVersion = this.cmpVersion,
    tcfPolicyVersion = this.tcfPolicyVersion,
    publisherCC = this.publisherCC,
    publisherRestrictions = this.publisherRestrictions,
    geolocAds = this.geolocAds.toList(),
    geolocMarkets = this.geolocMarkets.toList(),
    googleProvider = this.googleProvider,
    consentLifetime = this.consentLifetime,
    removeLegintables = this.removeLegintables,
)

/**
 * A null illustrations value stays null through the safe call, while every other nested field is
 * converted unconditionally.
 */
fun Consentable.convertTo() = ConsentableCore(
    id = this.id,
    iabId = this.iabId,
    extraId = this.extraId,
    name = this.name.convertTo(),
    description = this.description.convertTo(),
    descriptionLegal = this.descriptionLegal.convertTo(),
    illustrations = this.illustrations?.convertTo(),
    type = this.type,
    status = this.status.convertTo(),
    legintStatus = this.legintStatus.convertTo()
)

/**
 * Each urls entry keeps its key and has its value converted; the consentables, legintables and
 * flexibles id lists are taken over with toList.
 */
fun Vendor.convertTo() = VendorCore(
    id = this.id,
    iabId = this.iabId,
    extraId = this.extraId,
    name = this.name,
    policyUrl = this.policyUrl,
    urls = this.urls.mapValues { it.value.convertTo() }.toMap(),
    dataRetention = this.dataRetention.convertTo(),
    dataCategories = this.dataCategories.map { it.convertTo() },
    consentables = this.consentables.toList(),
    legintables = this.legintables.toList(),
    flexibles = this.flexibles.toList(),
    status = this.status.convertTo(),
    legintStatus = this.legintStatus.convertTo(),
    cookieMaxAgeSeconds = this.cookieMaxAgeSeconds,
    usesNonCookieAccess = this.usesNonCookieAccess,
    googleAtpId = this.googleAtpId
)

fun VendorUrl.convertTo() = VendorUrlCore(
    privacy = this.privacy,
    legIntClaim = this.legIntClaim
)

fun DataRetention.convertTo() = DataRetentionCore(
    stdRetention = this.stdRetention,
    purposes = this.purposes.toMap(),
    specialPurposes = this.specialPurposes.toMap()
)

fun DataCategoryProtoMapper.convertTo() = DataCategoryProtoMapperCore(
    id = this.id,
    name = this.name.convertTo()
)

/**
 * The stack's consentables list is stored under the field purposes.
 */
fun Stack.convertTo() = StackCore(
    id = this.id,
    iabId = this.iabId,
    name = this.name.convertTo(),
    description = this.description.convertTo(),
    purposes = this.consentables.toList(),
    status = this.status.convertTo(),
    legintStatus = this.legintStatus.convertTo()
)
