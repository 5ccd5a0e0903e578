/*
 * A plain Activity that reads its options from the launching intent's extras. It queries
 * MediaStore on a background thread for image ids, filtered by MIME type and newest added first,
 * and shows them in a three-column RecyclerView. selected holds the ticked Uris in tick order:
 * toggle edits it, the adapter reads it to label tiles, and the confirm button returns it. When a
 * capture authority was passed, position 0 is a camera tile, and a photo the camera returns OK
 * becomes the only result. The selection and the pending capture file survive recreation through
 * the saved instance state.
 */
package com.bralalio.ft.ui.imagePicker

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralalio.ft.ui.imagePicker.engine.ImageEngine
import com.bralalio.ft.ui.imagePicker.engine.impl.GlideEngine
import com.eltetor.build.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lists the device's images in a grid, newest first, and lets the user tick up to the maximum and
 * confirm; with a capture authority the first tile takes a photo instead. Answers RESULT_OK with
 * the chosen Uris under [EXTRA_RESULT_SELECTION].
 */
class ImagePickerActivity : Activity() {

    /**
     * SelectionCreator writes these extra keys and Matisse.obtainResult reads
     * EXTRA_RESULT_SELECTION, so renaming a key on one side only breaks the hand-off.
     */
    companion object {
        const val EXTRA_MIME_TYPES = "extra_mime_types"
        const val EXTRA_THEME = "extra_theme"
        const val EXTRA_COUNTABLE = "extra_countable"
        const val EXTRA_MAX_SELECTABLE = "extra_max_selectable"
        const val EXTRA_ORIENTATION = "extra_orientation"
        const val EXTRA_THUMBNAIL_SCALE = "extra_thumbnail_scale"
        const val EXTRA_IMAGE_ENGINE = "extra_image_engine"
        const val EXTRA_CAPTURE_AUTHORITY = "extra_capture_authority"
        const val EXTRA_CAPTURE_PUBLIC = "extra_capture_public"
        const val EXTRA_RESULT_SELECTION = "extra_result_selection"

        private const val STATE_SELECTED = "state_selected"
        private const val STATE_CAPTURE_URI = "state_capture_uri"
        private const val STATE_CAPTURE_PATH = "state_capture_path"
        /**
         * REQUEST_CAPTURE is for the camera activity. The other two tag permission prompts and are
         * routed in onRequestPermissionsResult.
         */
        private const val REQUEST_CAPTURE = 1
        private const val REQUEST_READ = 2
        private const val REQUEST_CAMERA = 3
        private const val SPAN_COUNT = 3
        /**
         * Adapter view types. TYPE_CAPTURE only ever appears at position 0.
         */
        private const val TYPE_CAPTURE = 0
        private const val TYPE_IMAGE = 1
    }

    /**
     * Filled on the UI thread by loadImages. An adapter position maps to an index here by
     * subtracting offset().
     */
    private val images = ArrayList<Uri>()
    /**
     * Order matters: index + 1 is the number shown on countable tiles.
     */
    private val selected = ArrayList<Uri>()
    private var maxSelectable = 1
    private var countable = false
    private var authority: String? = null
    private var isPublic = false
    /**
     * Set only after the camera intent has started, so onActivityResult ignores results when no
     * file is pending.
     */
    private var captureUri: Uri? = null
    private var capturePath: String? = null
    /**
     * Tile side is the screen width over three columns. For example, 1080 px gives 360 px cells,
     * and the default 0.5 scale gives 180 px thumbnails.
     */
    private var cellSize = 0
    private var thumbnailSize = 0
    private lateinit var engine: ImageEngine
    private lateinit var tvConfirm: TextView
    private val adapter = GridAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must run before super.onCreate and setContentView for the theme to take effect.
        val themeId = intent.getIntExtra(EXTRA_THEME, 0)
        if (themeId != 0) setTheme(themeId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_picker_activity)
        requestedOrientation =
            intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        maxSelectable = intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1)
        countable = intent.getBooleanExtra(EXTRA_COUNTABLE, false)
        authority = intent.getStringExtra(EXTRA_CAPTURE_AUTHORITY)
        isPublic = intent.getBooleanExtra(EXTRA_CAPTURE_PUBLIC, false)
        // The engine is rebuilt from its class name through a no-arg constructor. With no name
        // given, GlideEngine is used.
        engine = intent.getStringExtra(EXTRA_IMAGE_ENGINE)
            ?.let { Class.forName(it).newInstance() as ImageEngine } ?: GlideEngine()
        cellSize = resources.displayMetrics.widthPixels / SPAN_COUNT
        thumbnailSize = (cellSize * intent.getFloatExtra(EXTRA_THUMBNAIL_SCALE, 0.5f)).toInt()
        // State is restored before the adapter is attached, so the first bind already shows ticks.
        if (savedInstanceState != null) {
            savedInstanceState.getParcelableArrayList<Uri>(STATE_SELECTED)?.let { selected.addAll(it) }
            captureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI)
            capturePath = savedInstanceState.getString(STATE_CAPTURE_PATH)
        }

        tvConfirm = findViewById(R.id.image_picker_confirm)
        tvConfirm.setOnClickListener {
            if (selected.isNotEmpty()) finishWith(selected)
        }
        val grid = findViewById<RecyclerView>(R.id.image_picker_grid)
        grid.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        grid.adapter = adapter
        // Needs tvConfirm, so it runs after findViewById. The button starts disabled unless a
        // selection was restored.
        updateConfirm()

        // From API 33 (TIRAMISU), reading images needs READ_MEDIA_IMAGES; earlier versions use the
        // storage read permission.
        val readPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        if (ContextCompat.checkSelfPermission(this, readPermission) == PackageManager.PERMISSION_GRANTED) {
            loadImages()
        } else {
            // Until the grant arrives in onRequestPermissionsResult, the grid holds at most the
            // camera tile.
            ActivityCompat.requestPermissions(this, arrayOf(readPermission), REQUEST_READ)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(STATE_SELECTED, selected)
        outState.putParcelable(STATE_CAPTURE_URI, captureUri)
        outState.putString(STATE_CAPTURE_PATH, capturePath)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied or cancelled prompt (empty results) does nothing. Only the first result is
        // checked because each request asks for one permission.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) return
        if (requestCode == REQUEST_READ) loadImages()
        if (requestCode == REQUEST_CAMERA) capture()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) return
        // With no pending file, for example when no capture was started, the result is dropped.
        val uri = captureUri ?: return
        val path = capturePath ?: return
        if (resultCode == RESULT_OK) {
            finishWith(listOf(uri))
        } else {
            // On a cancelled or failed capture, the file created before launch is removed.
            File(path).delete()
        }
    }

    private fun loadImages() {
        // With no mime types there is no selection clause, so every image is listed.
        val mimeTypes = intent.getStringArrayExtra(EXTRA_MIME_TYPES) ?: emptyArray()
        val selection = if (mimeTypes.isEmpty()) null else {
            // Adds one placeholder per name; two names give "IN (?,?)", and the names are bound as
            // arguments below.
            MediaStore.Images.Media.MIME_TYPE + " IN (" + mimeTypes.joinToString(",") { "?" } + ")"
        }
        // The query runs off the main thread. Its results are handed to the UI thread in one go,
        // so images is only changed there.
        Thread {
            val found = ArrayList<Uri>()
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                selection,
                if (mimeTypes.isEmpty()) null else mimeTypes,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 0 is _ID, the only projected column; the content Uri is built from
                    // it.
                    found.add(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                    )
                }
            }
            runOnUiThread {
                images.clear()
                images.addAll(found)
                adapter.notifyDataSetChanged()
            }
        }.start()
    }

    private fun capture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
            return
        }
        // The name comes from the current local time to the second, with a fixed US locale so the
        // digits are ASCII.
        val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".jpg"
        // The public folder may not be writable (scoped storage); the app's own folder is the fallback.
        val file = (if (isPublic) createFile(publicDir(), name) else null)
            ?: createFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name)
        // Both folders failed, so a toast is shown and nothing is launched.
        if (file == null) {
            Toast.makeText(this, "无法创建图片文件", Toast.LENGTH_SHORT).show()
            return
        }
        // authority is set here: capture is reached only from the camera tile, which exists only
        // with an authority, or from the camera grant that capture itself requested.
        val uri = FileProvider.getUriForFile(this, authority!!, file)
        // The camera app writes into this Uri; the grant flags let it read and write the file.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            // captureUri and capturePath are recorded only after a successful launch. If no app
            // handles the intent, the file is deleted instead.
            startActivityForResult(intent, REQUEST_CAPTURE)
            captureUri = uri
            capturePath = file.path
        } catch (e: ActivityNotFoundException) {
            file.delete()
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("DEPRECATION")
    private fun publicDir(): File = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES)

    /**
     * Returns null for a null dir or on IOException, which lets capture fall back to the next
     * folder.
     */
    private fun createFile(dir: File?, name: String): File? {
        if (dir == null) return null
        return try {
            dir.mkdirs()
            File(dir, name).also { it.createNewFile() }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Trying to remove first means tapping a ticked Uri unticks it. A new tick past maxSelectable
     * is refused with a toast: with a maximum of 1, the first tick must be removed before a second
     * is accepted.
     */
    private fun toggle(uri: Uri) {
        if (!selected.remove(uri)) {
            if (selected.size >= maxSelectable) {
                Toast.makeText(this, "最多只能选择${maxSelectable}张图片", Toast.LENGTH_SHORT).show()
                return
            }
            selected.add(uri)
        }
        // Order numbers of the other tiles may shift.
        adapter.notifyDataSetChanged()
        updateConfirm()
    }

    /**
     * The label shows count over maximum, for example 2/9. The button stays disabled while nothing
     * is ticked.
     */
    private fun updateConfirm() {
        tvConfirm.text = "确定(${selected.size}/$maxSelectable)"
        tvConfirm.isEnabled = selected.isNotEmpty()
    }

    /**
     * Wraps the list in an ArrayList, the type putParcelableArrayListExtra takes.
     */
    private fun finishWith(uris: List<Uri>) {
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, ArrayList(uris)))
        finish()
    }

    private class TileHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class GridAdapter : RecyclerView.Adapter<TileHolder>() {

        /**
         * 1 when a camera tile leads the grid, else 0. It shifts every image position.
         */
        private fun offset() = if (authority != null) 1 else 0

        override fun getItemCount() = images.size + offset()

        override fun getItemViewType(position: Int) =
            if (position < offset()) TYPE_CAPTURE else TYPE_IMAGE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.image_picker_item, parent, false)
            // Only the height is set here; the width comes from the grid span.
            view.layoutParams.height = cellSize
            // Camera tiles get their look and click handler once, at creation, because
            // onBindViewHolder returns early for them.
            if (viewType == TYPE_CAPTURE) {
                view.findViewById<View>(R.id.image_picker_capture).visibility = View.VISIBLE
                view.findViewById<View>(R.id.image_picker_check).visibility = View.GONE
                view.setOnClickListener { capture() }
            }
            return TileHolder(view)
        }

        override fun onBindViewHolder(holder: TileHolder, position: Int) {
            if (getItemViewType(position) == TYPE_CAPTURE) return
            // Example: with a camera tile, position 1 shows images[0].
            val uri = images[position - offset()]
            engine.loadThumbnail(
                this@ImagePickerActivity,
                thumbnailSize,
                holder.itemView.findViewById<ImageView>(R.id.image_picker_thumb),
                uri
            )
            // -1 when not ticked. A ticked tile shows its 1-based order when countable, else a
            // tick mark.
            val index = selected.indexOf(uri)
            val check = holder.itemView.findViewById<TextView>(R.id.image_picker_check)
            check.text = when {
                index < 0 -> ""
                countable -> (index + 1).toString()
                else -> "✓"
            }
            // Translucent black for unticked tiles, opaque blue for ticked ones.
            check.setBackgroundColor(if (index < 0) 0x66000000 else 0xFF2196F3.toInt())
            // The handler captures this tile's uri; each rebind replaces it.
            holder.itemView.setOnClickListener { toggle(uri) }
        }
    }
}
