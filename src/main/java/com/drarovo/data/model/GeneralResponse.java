/*
 * Empty base class that GeneralUserItem in this package extends.
 */
package com.drarovo.data.model;

class GeneralResponse {

}
