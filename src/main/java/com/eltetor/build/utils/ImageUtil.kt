/*
 * Loads images into ImageView targets through Glide, from a URL string, a Uri or a drawable
 * resource id. Most helpers build a RequestOptions with a placeholder and, usually, one bitmap
 * transform (circle, rounded corners or center crop), then pass it with an optional listener to
 * realShow, which starts one Glide request. showLocalImg and showPreView build their requests
 * themselves. The only shared state is the lazily built defaultOptions.
 */
package com.eltetor.build.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.eltetor.build.R

object ImageUtil {

    /**
     * Built on first access and reused by the four plain showImgWith* overloads; it sets only the
     * placeholder, so those loads keep the centerCrop that realShow adds.
     */
    private val defaultOptions by lazy {
        RequestOptions()
            .placeholder(R.mipmap.default_icon)
    }

    /**
     * 图片加载
     */
    fun showImgWithString(
        image: ImageView,
        ctx: Context,
        url: String
    ) {
        realShow(
            image,
            ctx,
            Uri.parse(url),
            defaultOptions,null
        )
    }

    /**
     * Same as the overload above, but it forwards listener so the caller learns whether the load
     * succeeded or failed.
     */
    fun showImgWithString(
        image: ImageView,
        ctx: Context,
        url: String,
        listener: RequestListener<Drawable>
    ) {
        realShow(
            image,
            ctx,
            Uri.parse(url),
            defaultOptions,listener
        )
    }

    /**
     * uri may be null; it is passed to Glide unchanged, with no check here.
     */
    fun showImgWithUri(image: ImageView, ctx: Context, uri: Uri?) {
        realShow(image, ctx, uri, defaultOptions,null)
    }

    fun showImgWithUri(
        image: ImageView,
        ctx: Context,
        uri: Uri?,
        listener: RequestListener<Drawable>
    ) {
        realShow(image, ctx, uri, defaultOptions, listener)
    }

    /**
     * 圆形图片加载
     */
    fun showCircleImgWithString(image: ImageView, ctx: Context, url: String, placeholder: Int = R.mipmap.default_icon) {
        // CircleCrop takes the place of realShow's centerCrop. Callers may pass another
        // placeholder resource id instead of the shared default.
        val options = RequestOptions.bitmapTransform(CircleCrop())
            .placeholder(placeholder)
        realShow(image, ctx, Uri.parse(url), options, null)
    }

    fun showCircleImgWithString(image: ImageView, ctx: Context, url: String, listener: RequestListener<Drawable>) {
        val options = RequestOptions.bitmapTransform(CircleCrop())
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, Uri.parse(url), options, listener)
    }

    /**
     * 设置圆角半径
     */
    fun showRoundImgWithStringAndRadius(image: ImageView, ctx: Context, url: String, radius: Float) {
        // The radius goes through ScreenUtils.dip2px with ctx, and RoundedCorners reads the Int
        // result as a corner radius in pixels.
        val options = RequestOptions.bitmapTransform(RoundedCorners(ScreenUtils.dip2px(ctx, radius)))
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, Uri.parse(url), options, null)
    }
    fun showRoundImgWithUriAndRadius(image: ImageView, ctx: Context, uri: Uri?, radius: Float) {
        val options = RequestOptions.bitmapTransform(RoundedCorners(ScreenUtils.dip2px(ctx, radius)))
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, uri, options, null)
    }

    /**
     * 含圆角剪裁
     */
    fun showRoundImgWithString(image: ImageView, ctx: Context, url: String) {
        // Fixed radius: this method and the listener-free showRoundImgWithUri use 3f, while both
        // listener overloads use 8f, so adding a listener also enlarges the corners.
        val options = RequestOptions.bitmapTransform(RoundedCorners(ScreenUtils.dip2px(ctx, 3f)))
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, Uri.parse(url), options, null)
    }
    fun showRoundImgWithString(image: ImageView, ctx: Context, url: String, listener: RequestListener<Drawable>) {
        val options = RequestOptions.bitmapTransform(RoundedCorners(ScreenUtils.dip2px(ctx, 8f)))
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, Uri.parse(url), options, listener)
    }
    fun showRoundImgWithUri(image: ImageView, ctx: Context, uri: Uri?) {
        val options = RequestOptions.bitmapTransform(RoundedCorners(ScreenUtils.dip2px(ctx, 3f)))
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, uri, options, null)
    }
    fun showRoundImgWithUri(image: ImageView, ctx: Context, uri: Uri?, listener: RequestListener<Drawable>) {
        val options = RequestOptions.bitmapTransform(RoundedCorners(ScreenUtils.dip2px(ctx, 8f)))
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, uri, options, listener)
    }

    /**
     * 居中剪裁
     */
    fun showCropImgWithString(image: ImageView, ctx: Context, url: String, placeholder: Int = R.mipmap.default_icon) {
        // CenterCrop matches the centerCrop that realShow already applies, so this differs from
        // showImgWithString only in the selectable placeholder.
        val options = RequestOptions.bitmapTransform(CenterCrop())
            .placeholder(placeholder)
        realShow(image, ctx, Uri.parse(url), options, null)
    }

    fun showCropImgWithUri(image: ImageView, ctx: Context, uri: Uri?) {
        val options = RequestOptions.bitmapTransform(CenterCrop())
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, uri, options, null)
    }
    fun showCropImgWithUri(image: ImageView, ctx: Context, uri: Uri?, listener: RequestListener<Drawable>) {
        val options = RequestOptions.bitmapTransform(CenterCrop())
            .placeholder(R.mipmap.default_icon)
        realShow(image, ctx, uri, options, listener)
    }

    /**
     * 本地图片加载
     */
    fun showLocalImg(image: ImageView, ctx: Context, resourceId: Int) {
        // Loads the resource id directly rather than through realShow, so the crop comes only from
        // these options and no listener can be attached.
        val options = RequestOptions.bitmapTransform(CenterCrop())
            .placeholder(R.mipmap.default_icon)
        Glide.with(ctx)
            .load(resourceId)
            .apply(options)
            .into(image)
    }

    /**
     * Shared path for the URL and Uri helpers. It binds the request to ctx, layers the caller's
     * options over a base centerCrop, and starts the load into image.
     */
    private fun realShow(
        image: ImageView,
        ctx: Context,
        uri: Uri?,
        options: RequestOptions,
        listener: RequestListener<Drawable>?
    ) {
        // The centerCrop here comes before the passed options, so a circle or rounded request's
        // own bitmap transform replaces it.
        val builder =
            Glide.with(ctx)
                .load(uri)
                .centerCrop()
                .apply(options)

        if (listener != null) {
            builder.listener(listener)
        }
        builder.into(image)
    }

    /**
     * fitCenter keeps the whole picture visible instead of cropping it, and HIGH priority moves it
     * ahead of queued requests. The memory cache is bypassed, and the disk cache keeps only the
     * decoded resource. No placeholder is set.
     */
    fun showPreView(image: ImageView, ctx: Context, uri: Uri?) {
        Glide.with(ctx)
            .load(uri)
            .priority(Priority.HIGH)
            .fitCenter()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(image)
    }

}
