/*
 * Package-private type that inherits AttachmentEntityPermission with nothing added.
 */
package com.drarovo.sdk.data.gson;

class AttachmentDocument extends AttachmentEntityPermission {
}
