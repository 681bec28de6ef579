/*
 * Holds a Gson-mapped category, a mutable list of menus and a LastUpdate string, and parcels them
 * in the order category, menus, lastUpdate. The category and the menu list each get a 0/1 presence
 * flag, and the menu list also gets a count. Menus are nested by calling Menu's own writeToParcel
 * and Menu.CREATOR, so the layout here depends on Menu's layout staying in step.
 */
package com.peldatra.core.poko

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Suppress("unused")
@Keep
data class ProgramDetails(
    @SerializedName("Category")
    var category: Category? = null,
    @SerializedName("Menu")
    var menu: MutableList<Menu>? = null,
    @SerializedName("LastUpdate")
    var lastUpdate: String? = null
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProgramDetails> = object : Parcelable.Creator<ProgramDetails> {
            override fun createFromParcel(source: Parcel): ProgramDetails {
                return ProgramDetails(
                    if (source.readInt() != 0) Category.CREATOR.createFromParcel(source) else null,
                    if (source.readInt() != 0) {
                        val size = source.readInt()
                        val tmpMenu = ArrayList<Menu>(size)
                        for (i in 0 until size) {
                            // Menu bodies are read straight through Menu.CREATOR with no class
                            // name, matching the direct writeToParcel call in the write loop.
                            tmpMenu.add(Menu.CREATOR.createFromParcel(source))
                        }
                        tmpMenu
                    } else null
                    ,
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<ProgramDetails?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Each nullable field is preceded by a 0/1 presence flag.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The local copy allows the smart cast on a mutable property.
        val category = category
        if (category == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            category.writeToParcel(dest, flags)
        }
        val menu = menu
        if (menu == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count lets the reader presize its list and loop; with three menus this writes 1,
            // 3, then three bodies.
            dest.writeInt(menu.size)
            for (menuEntry in menu) {
                menuEntry.writeToParcel(dest, flags)
            }
        }
        // No presence flag is written, because writeString encodes null itself; the value is read
        // back last by readString.
        dest.writeString(lastUpdate)
    }
}
