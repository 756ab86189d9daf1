/*
 * Empty class with no members or behaviour.
 */
package za.co.talderex.priviro;

public class AddressbookAdapter
{
}
