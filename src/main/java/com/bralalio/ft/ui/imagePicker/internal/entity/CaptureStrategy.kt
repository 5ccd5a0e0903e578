package com.bralalio.ft.ui.imagePicker.internal.entity

/**
 * Where camera shots go: the public Pictures folder when [isPublic], else the app's own pictures
 * folder; [authority] is the FileProvider that hands the file to the camera.
 */
class CaptureStrategy(val isPublic: Boolean, val authority: String)
