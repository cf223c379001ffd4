/*
 * Wraps either a User or a UserTemplate for a shared list. type tells the two apart and isSelected
 * holds selection state.
 */
package com.drarovo.audit.model

import com.drarovo.sdk.data.dao.User
import com.drarovo.sdk.data.dto.UserTemplate
import com.drarovo.sdk.data.dto.UserTemplates
import java.io.Serializable

data class UserModel<T>(val type: Int = USER_TYPE, var userModel: T, var isSelected: Boolean = false) : Serializable {

    companion object {
        const val TEMPLATE_TYPE = 2
        const val USER_TYPE = 1

        /**
         * Every factory tags the wrapper with the matching type and starts it unselected.
         */
        fun createFromUserTemplates(templates: UserTemplates): List<UserModel<UserTemplate>> {
            val list = arrayListOf<UserModel<UserTemplate>>()
            for (template in templates) {
                list.add(UserModel(TEMPLATE_TYPE, template, false))
            }
            return list
        }

        fun createFromUsers(users: List<User>): List<UserModel<User>> {
            val list = arrayListOf<UserModel<User>>()
            for (user in users) {
                list.add(UserModel(USER_TYPE, user, false))
            }
            return list
        }

        fun reateFromUserTemplate(template: UserTemplate) = UserModel(TEMPLATE_TYPE, template, false)
        fun createFromUser(user: User) = UserModel(USER_TYPE, user, false)
    }

    /**
     * Checks the runtime class rather than type; a userModel that is neither User nor UserTemplate
     * fails the cast.
     */
    val id: String get() = if (userModel is User) (userModel as User).id else (userModel as UserTemplate).id

    val name: String get() = if (userModel is User) (userModel as User).name else (userModel as UserTemplate).name

    /**
     * Relies on type, so it can disagree with the wrapped object when the constructor is called
     * directly with another type.
     */
    fun isUserTemplate() = type == TEMPLATE_TYPE
}
