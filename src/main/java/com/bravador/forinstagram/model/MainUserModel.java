/*
 * Serializable wrapper holding a list of UserModel purchase records.
 */
package com.bravador.forinstagram.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

public class MainUserModel implements Serializable {
    @Keep
    public List<UserModel> userList;
}
