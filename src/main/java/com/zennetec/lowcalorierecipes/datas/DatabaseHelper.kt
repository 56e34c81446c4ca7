/*
 * Stores recipes in one SQLite table and serves them back either as whole rows mapped into
 * ListItem objects or as single column values looked up by row id. Rows enter through addItems,
 * are listed by type, by the favorite flag or by the shop flag, and the two flags are changed
 * afterwards with setFavoriteById and setShopById. All table and column names live in the
 * companion object, which also holds one lazily created shared helper handed out by getInstance.
 * Each reader opens its own cursor on the helper's database and closes it once the rows are read.
 */
package com.zennetec.lowcalorierecipes.datas

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.zennetec.lowcalorierecipes.models.ListItem

/**
 * Opening the database through writableDatabase or readableDatabase is what triggers onCreate on
 * first use; the version passed here decides whether onUpgrade runs.
 */
class DatabaseHelper(private val context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * Returns every row whose favorite flag is stored as 1, fully mapped; rows never marked
     * through setFavoriteById keep the 0 written by addItems and are left out. Each call builds a
     * new list, which is empty when nothing matches.
     */
    fun getFavoriteRowList(): MutableList<ListItem> {
        val favoriteRowList = mutableListOf<ListItem>()
        val db: SQLiteDatabase = writableDatabase
        val cursor: Cursor? = db.query(
            TABLE_NAME,
            COLUMN,
            "$COL_FAVORITE = ?",
            arrayOf("1"),
            null,
            null,
            null,
            null
        )
        // moveToFirst is false for an empty result, so the do-while body runs only when at least
        // one row exists; without that check the first getInt would read from before the first
        // row.
        cursor?.let {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so the order of COLUMN does not matter here,
                    // and getColumnIndexOrThrow throws if a name is missing from the projection.
                    // Favorite and shop are fetched but not copied into the item.
                    val listItem = ListItem().apply {
                        id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID))
                        name = cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME))
                        type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE))
                        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE_URL))
                        totalTime = cursor.getString(cursor.getColumnIndexOrThrow(COL_TOTAL_TIME))
                        serve = cursor.getString(cursor.getColumnIndexOrThrow(COL_SERVE))
                        nutrition = cursor.getString(cursor.getColumnIndexOrThrow(COL_NUTRITION))
                        ingredient = cursor.getString(cursor.getColumnIndexOrThrow(COL_INGREDIENTS))
                        instruction = cursor.getString(cursor.getColumnIndexOrThrow(COL_INSTRUCTION))
                    }
                    favoriteRowList.add(listItem)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return favoriteRowList
    }

    /**
     * Same mapping as getFavoriteRowList but filtered on the shop flag. addItems never writes that
     * column, so a new row holds NULL there, and NULL = 1 is not true in SQL; a row appears here
     * only after setShopById(id, true).
     */
    fun getShoppingRowList(): MutableList<ListItem> {
        val shoppingRowList = mutableListOf<ListItem>()
        val db: SQLiteDatabase = this.writableDatabase
        val cursor: Cursor? = db.query(
            TABLE_NAME,
            COLUMN,
            "$COL_SHOP = ?",
            arrayOf("1"),
            null,
            null,
            null,
            null
        )
        cursor?.let {
            if (cursor.moveToFirst()) {
                do {
                    val listItem = ListItem().apply {
                        id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID))
                        name = cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME))
                        type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE))
                        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE_URL))
                        totalTime = cursor.getString(cursor.getColumnIndexOrThrow(COL_TOTAL_TIME))
                        serve = cursor.getString(cursor.getColumnIndexOrThrow(COL_SERVE))
                        nutrition = cursor.getString(cursor.getColumnIndexOrThrow(COL_NUTRITION))
                        ingredient = cursor.getString(cursor.getColumnIndexOrThrow(COL_INGREDIENTS))
                        instruction = cursor.getString(cursor.getColumnIndexOrThrow(COL_INSTRUCTION))
                    }
                    shoppingRowList.add(listItem)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return shoppingRowList
    }

    /**
     * Runs once, when the database file is first created; this table is the only schema object.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
    }

    /**
     * Any version change drops the table and rebuilds it empty, so every stored recipe and both
     * flags are lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(" DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    /**
     * Inserts one recipe and returns its new row id, for example 1 for the first row ever, since
     * AUTOINCREMENT ids start at 1. SQLiteDatabase.insert reports failure as -1, which this method
     * turns into 0, so callers can treat 0 as not inserted.
     */
    fun addItems(name: String, type: String, imageUrl: String, totalTime: String, serve: String, nutrition: String, ingredients: String, instructions: String): Long {
        val db = this.readableDatabase
        val value = ContentValues()
        value.put(COL_NAME, name)
        value.put(COL_TYPE, type)
        value.put(COL_IMAGE_URL, imageUrl)
        value.put(COL_TOTAL_TIME, totalTime)
        value.put(COL_SERVE, serve)
        value.put(COL_NUTRITION, nutrition)
        value.put(COL_INGREDIENTS, ingredients)
        value.put(COL_INSTRUCTION, instructions)
        // A Boolean is bound as 0 or 1, so the row starts out not favorite and matches the "1"
        // used by getFavoriteRowList only after it is set to true.
        value.put(COL_FAVORITE, false)
        val result = db.insert(TABLE_NAME, null, value)
        return if (result > 0) {
            db.close()
            result
        } else
            0
    }

    /**
     * Returns all rows whose type equals the argument exactly; the default SQLite text comparison
     * is case-sensitive, so "Soup" does not match "soup". An unknown type gives an empty list.
     */
    fun getRowByType(type: String): MutableList<ListItem> {
        val listItems = mutableListOf<ListItem>()
        val db: SQLiteDatabase = this.writableDatabase
        val cursor: Cursor? = db.query(
            TABLE_NAME,
            COLUMN,
            "$COL_TYPE = ? ",
            arrayOf(type),
            null,
            null,
            null,
            null
        )
        cursor?.let {
            if (cursor.moveToFirst()) {
                do {
                    val listItem = ListItem().apply {
                        id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID))
                        name = cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME))
                        // Inside apply the method parameter type shadows the item's property, so
                        // this. is required; without it the assignment would target the read-only
                        // parameter and not compile.
                        this.type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE))
                        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE_URL))
                        totalTime = cursor.getString(cursor.getColumnIndexOrThrow(COL_TOTAL_TIME))
                        serve = cursor.getString(cursor.getColumnIndexOrThrow(COL_SERVE))
                        nutrition = cursor.getString(cursor.getColumnIndexOrThrow(COL_NUTRITION))
                        ingredient = cursor.getString(cursor.getColumnIndexOrThrow(COL_INGREDIENTS))
                        instruction = cursor.getString(cursor.getColumnIndexOrThrow(COL_INSTRUCTION))
                    }
                    listItems.add(listItem)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return listItems
    }

    /**
     * Each ById getter projects a single column for the given _id and returns its value, or a
     * fixed fallback text when no row has that id. Since _id is the primary key, at most one row
     * can match.
     */
    fun getNameById(id: Int): String {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_NAME), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        // use closes the cursor even if reading throws, so these getters do not leave a cursor
        // open.
        return cursor.use { if (cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndex(COL_NAME))
        else "No Name Found" }
    }

    fun getTypeById(id: Int): String {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_TYPE), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndex(COL_TYPE))
        else "No Type Found" }
    }

    fun getServeById(id: Int): String {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_SERVE), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndex(COL_SERVE))
        else
            "No Serve Found" }
    }

    fun getNutritionById(id: Int): String {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_NUTRITION), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndex(COL_NUTRITION))
        else
            "No Nutrition Found" }
    }

    fun getTotalTimeById(id: Int): String {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_TOTAL_TIME), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndex(COL_TOTAL_TIME))
        else
            "No Total Time Found" }
    }

    fun getIngredientsById(id: Int): String {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_INGREDIENTS), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndex(COL_INGREDIENTS))
        else
            "No Ingredients Found" }
    }

    fun getInstructionsById(id: Int): String {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_INSTRUCTION), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndex(COL_INSTRUCTION))
        else
            "No Instructions Found" }
    }

    fun getImageUrlById(id: Int): String {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_IMAGE_URL), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndex(COL_IMAGE_URL))
        else
            "No Image Found" }
    }

    /**
     * Updates only the favorite column of the row with this id; an id that matches no row changes
     * nothing and raises no error.
     */
    fun setFavoriteById(id: Int, isFavorite: Boolean) {
        val values = ContentValues()
        values.put(COL_FAVORITE, isFavorite)
        val db: SQLiteDatabase = writableDatabase
        db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id.toString()))
    }

    /**
     * Writing the shop flag is the only way a row gets a non-NULL shop value and so enters
     * getShoppingRowList.
     */
    fun setShopById(id: Int, isShop: Boolean) {
        val values = ContentValues()
        values.put(COL_SHOP, isShop)
        val db: SQLiteDatabase = writableDatabase
        db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id.toString()))
    }

    /**
     * Returns the favorite flag as stored, 0 or 1, and 0 when the id does not exist, so a missing
     * recipe reads the same as one that is not a favorite.
     */
    fun getFavoriteById(id: Int): Int {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_FAVORITE), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getInt(cursor.getColumnIndex(COL_FAVORITE))
        else 0 }
    }

    /**
     * Same lookup for the shop flag; the not-found case also yields 0.
     */
    fun getShopById(id: Int): Int {
        val db: SQLiteDatabase = readableDatabase
        val cursor =
            db.query(TABLE_NAME, arrayOf(COL_SHOP), "$COL_ID = ?", arrayOf(id.toString()), null, null, null, null)
        return cursor.use { if (cursor.moveToFirst())
            cursor.getInt(cursor.getColumnIndex(COL_SHOP))
        else 0 }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: DatabaseHelper? = null

        /**
         * Creates the helper on the first call and returns that same object afterwards; the
         * context from that first call is the one kept, and later context arguments are ignored.
         */
        fun getInstance(context: Context): DatabaseHelper {

            if (instance == null) {
                instance = DatabaseHelper(context)
            }
            return instance!!
        }
        private const val DB_NAME = "recipe.db"
        /**
         * Changing this value runs onUpgrade on existing databases, which drops all stored rows.
         */
        private const val DB_VERSION = 1
        private const val TABLE_NAME = "recipeTable"

        /**
         * Public column names let other code read cursor columns by name; _id is the row key name
         * that Android cursor adapters expect.
         */
        const val COL_ID = "_id"
        const val COL_NAME = "name"
        const val COL_TYPE = "type"
        const val COL_IMAGE_URL = "imageUrl"
        const val COL_TOTAL_TIME = "total_time"
        const val COL_SERVE = "serve"
        const val COL_NUTRITION = "nutrition"
        const val COL_INGREDIENTS = "ingredients"
        const val COL_INSTRUCTION = "instruction"
        const val COL_FAVORITE = "favorite"
        /**
         * Only the shop column is private, so outside code reaches it only through setShopById and
         * getShopById.
         */
        private const val COL_SHOP = "shop"

        /**
         * Projection used by the three list queries; it includes favorite and shop even though the
         * mapping does not copy them.
         */
        private val COLUMN = arrayOf(
            COL_ID,
            COL_NAME,
            COL_TYPE,
            COL_IMAGE_URL,
            COL_TOTAL_TIME,
            COL_SERVE,
            COL_NUTRITION,
            COL_INGREDIENTS,
            COL_INSTRUCTION,
            COL_FAVORITE,
            COL_SHOP
        )
        /**
         * The two flags are declared BOOLEAN, which SQLite stores with numeric affinity; the text
         * argument "1" in the list queries is converted to the number 1 before comparison, which
         * is why those filters match.
         */
        private const val CREATE_TABLE =
        " CREATE TABLE $TABLE_NAME ( $COL_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COL_NAME TEXT, $COL_TYPE TEXT, $COL_IMAGE_URL TEXT, $COL_TOTAL_TIME TEXT, $COL_SERVE TEXT, $COL_NUTRITION TEXT, $COL_INGREDIENTS TEXT," +
                " $COL_INSTRUCTION TEXT, $COL_SHOP BOOLEAN, $COL_FAVORITE BOOLEAN )"
    }
}
