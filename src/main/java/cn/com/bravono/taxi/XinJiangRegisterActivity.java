package cn.com.bravono.taxi;

/**
 * The register screen of the permit-login platform: the same registration as RegisterActivity.
 */
public class XinJiangRegisterActivity extends RegisterActivity {
}
