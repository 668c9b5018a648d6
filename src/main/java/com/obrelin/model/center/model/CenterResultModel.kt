package com.obrelin.model.center.model

/**
 * The "data" section of a center reply as raw text; the repository builds it by reflection, so it
 * keeps a public no-argument constructor.
 */
class CenterResultModel {
    var data: String = ""

    override fun toString() = "CenterResultModel(data=$data)"
}
