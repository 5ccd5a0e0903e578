/*
 * Declares UserInspectors, an empty class with no members.
 */
package com.eltetor.build.entities.user

class UserInspectors
