/*
 * Declares UserBean, an empty class with no fields or members.
 */
package com.eltetor.build.entities

class UserBean
