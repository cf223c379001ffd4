/*
 * Keeps process-wide, in-memory lookups of audit field definitions, user lists and user templates,
 * each in its own LruCache keyed by a string. Callers store a value with a set method and read it
 * back with the matching get, which returns null when nothing is stored or the entry has been
 * evicted. clear empties all five caches at once, and because the object is a singleton every
 * caller shares the same entries until then.
 */
package com.drarovo.audit.utils

import android.util.LruCache

import com.drarovo.sdk.data.dao.User
import com.drarovo.sdk.data.dto.NewAuditFilterFields
import com.drarovo.sdk.data.dto.UserTemplates

object AuditCache {
    /**
     * sizeOf is not overridden, so LruCache counts each entry as 1 and evicts the least recently
     * used entry only once a cache holds more than 4194304 entries.
     */
    private var mFilterFields: LruCache<String, NewAuditFilterFields> = LruCache(4194304)
    private var mUpdateFields: LruCache<String, NewAuditFilterFields> = LruCache(4194304)
    private var mEditFields: LruCache<String, NewAuditFilterFields> = LruCache(4194304)
    private var mUsers: LruCache<String, List<User>> = LruCache(4194304)
    private var mUserTemplates: LruCache<String, UserTemplates> = LruCache(4194304)

    init {
        mFilterFields = LruCache(4194304)
        mUpdateFields = LruCache(4194304)
        mEditFields = LruCache(4194304)
        mUsers = LruCache(4194304)
        mUserTemplates = LruCache(4194304)
    }

    @JvmStatic
    fun clear() {
        // evictAll drops every entry, so later get calls return null until the matching set method
        // runs again.
        mFilterFields.evictAll()
        mUpdateFields.evictAll()
        mEditFields.evictAll()
        mUsers.evictAll()
        mUserTemplates.evictAll()
    }

    @JvmStatic
    fun getEditFields(entityId: String): NewAuditFilterFields? {
        // A hit also marks the entry as most recently used, which pushes back its eviction.
        return mEditFields[entityId]
    }

    @JvmStatic
    fun getFilterFields(entityId: String): NewAuditFilterFields? {
        return mFilterFields[entityId]
    }

    @JvmStatic
    fun getUpdateFields(entityId: String): NewAuditFilterFields? {
        return mUpdateFields[entityId]
    }

    @JvmStatic
    fun getUserTemplates(key: String): UserTemplates? {
        return mUserTemplates[key]
    }

    @JvmStatic
    fun getUsers(key: String): List<User>? {
        return mUsers[key]
    }

    @JvmStatic
    fun setEditFields(targetEntityId: String, filterFields: NewAuditFilterFields) {
        // put replaces any value already stored under the same key.
        mEditFields.put(targetEntityId, filterFields)
    }

    @JvmStatic
    fun setFilterFields(targetEntityId: String, filterFields: NewAuditFilterFields) {
        mFilterFields.put(targetEntityId, filterFields)
    }

    @JvmStatic
    fun setUpdateFields(targetEntityId: String, updateFields: NewAuditFilterFields) {
        mUpdateFields.put(targetEntityId, updateFields)
    }

    @JvmStatic
    fun setUserTemplates(key: String, userTemplates: UserTemplates) {
        mUserTemplates.put(key, userTemplates)
    }

    @JvmStatic
    fun setUsers(key: String, users: List<User>) {
        mUsers.put(key, users)
    }
}
