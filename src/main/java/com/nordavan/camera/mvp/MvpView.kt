/*
 * Marker type that every view given to a presenter must implement.
 */
package com.nordavan.camera.mvp

interface MvpView
