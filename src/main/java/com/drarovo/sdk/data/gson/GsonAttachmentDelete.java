package com.drarovo.sdk.data.gson;

/**
 * Reply to deleting attachments; the request's own ids are used afterwards, not the reply.
 */
public class GsonAttachmentDelete {
}
