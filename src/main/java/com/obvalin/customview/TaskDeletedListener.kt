package com.obvalin.customview

/** Told when the server reports that the field's job was removed; the screen hosting the field implements it. */
interface TaskDeletedListener {
    fun onTaskDeleted(message: String)
}
