/*
 * Package-private single-method callback taking no arguments and returning nothing.
 */
package com.drarovo.presenters;

interface IFunc{
    void Func();
}
