/*
 * A concrete subclass that adds nothing to PermissionActivity's permission flow or hooks.
 */
package com.elvaren.aimera.camera.activity;

public class PlainPermissionActivity extends PermissionActivity{
}
