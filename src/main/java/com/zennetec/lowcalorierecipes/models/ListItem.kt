/*
 * Holds one recipe row: its id, eight text fields, and the favorite and shopping flags. The full
 * constructor sets only the eight text fields, so id stays 0 and both flags stay false. The empty
 * constructor leaves every field at its default, for callers that set the fields one by one.
 */
package com.zennetec.lowcalorierecipes.models

class ListItem {
    var id:Int = 0
    var name: String? = null
    var imageUrl: String? = null
    var type: String? = null
    var totalTime: String? = null
    var serve: String? = null
    var nutrition: String? = null
    var ingredient: String? = null
    var instruction: String? = null
    var isFavorite: Boolean = false
    /**
     * The shopping flag starts as false under both constructors and is changed only by assigning
     * the property.
     */
    var isShop: Boolean = false

    constructor(name: String, type:String, imageUrl:String, totalTime:String,
                serve:String, nutrition:String, ingredient:String,
                instruction:String){
        this.name = name
        this.imageUrl = imageUrl
        this.type = type
        this.totalTime = totalTime
        this.serve = serve
        this.nutrition = nutrition
        this.ingredient = ingredient
        this.instruction = instruction
    }

    constructor(){

    }
}
