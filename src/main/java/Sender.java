/**
 * The SMS sender that Stats.sink holds. Stats sends nothing through it: the billing itself
 * goes through Util.purchase.
 */
public class Sender {
}
