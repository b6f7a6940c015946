/*
 * Adds no members to Result; it only gives this response its own type.
 */
package com.velneza.businesscard.data;

public class FriendCardResult  extends Result{
}
