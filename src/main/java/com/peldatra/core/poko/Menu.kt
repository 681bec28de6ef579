/*
 * Holds a Gson-mapped category and its item list, and parcels them in a fixed order: the category
 * flag and body, then the items flag, the count and each item. createFromParcel reads positional
 * ints with no tags, so both methods must keep exactly this order. For example, a null category
 * with two items writes 0, 1, 2, then two parcelables.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Suppress("unused")
@Keep
data class Menu(
    @SerializedName("Category")
    var category: Category? = null,
    @SerializedName("Items")
    var items: List<Item>? = null,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Menu> = object : Parcelable.Creator<Menu> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): Menu {
                return Menu(
                    if (source.readInt() != 0) Category.CREATOR.createFromParcel(source) else null,
                    if (source.readInt() != 0) {
                        val size = source.readInt()
                        val tmpItems = ArrayList<Item?>(size)
                        for (i in 0 until size) {
                            // Passes Menu's class loader so readParcelable can resolve the Item
                            // class name that writeParcelable stored ahead of each body.
                            tmpItems.add(source.readParcelable<Item>(Menu::class.java.classLoader))
                        }
                        tmpItems as List<Item>
                    } else null
                )
            }

            override fun newArray(size: Int): Array<Menu?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Each nullable field is preceded by a 0/1 presence flag.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The local copy of the var property lets Kotlin smart-cast it to non-null in the else
        // branch.
        val category = category
        if (category == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Only the body is written, with no class name, which is why the reader calls
            // Category.CREATOR directly.
            category.writeToParcel(dest, flags)
        }
        val items = items
        if (items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(items.size)
            for (item in items) {
                dest.writeParcelable(item, flags)
            }
        }
    }
}
