/*
 * Gson model for one image entry: its URL, display order, credit and text fields, identifiers,
 * release year, language and content-warning metadata, and link and slug.
 */
package com.peldatra.core.poko

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is non-null with no default, so callers must supply all seventeen values.
 * Implementing Serializable lets instances travel through Java serialization.
 */
data class HomeImage (
    @SerializedName("Url") var Url: String,
    @SerializedName("Order") var Order:Int,
    @SerializedName("Author") var Author:String,
    @SerializedName("Client") var Client:String,
    @SerializedName("Eyelet") var Eyelet: String,
    @SerializedName("Description") var Description: String,
    @SerializedName("Abstract") var Abstract: String,
    @SerializedName("Title") var Title: String,
    @SerializedName("ObjectStringType") var ObjectStringType: String,
    @SerializedName("ID") var ID: Int,
    @SerializedName("Guid") var Guid: String,
    @SerializedName("Release_year") var Release_year: Int,
    @SerializedName("Native_language") var Native_language: String,
    @SerializedName("Content_warnings") var Content_warnings: String,
    @SerializedName("Link") var Link: String,
    @SerializedName("Slug") var Slug: String,
    @SerializedName("MetadataOriginalLanguage") var MetadataOriginalLanguage: String
) : Serializable
