/*
 * Servlet that signs a user in by email and password and writes the outcome as a JSON Response.
 * GET and POST both go through doProcess, which validates the input, loads the user and checks the
 * password against whichever stored format applies. A legacy stored password is then rewritten as
 * a password hash, and the user either gets a verification link resent or has the login
 * initialised. A verified sign-in may set a remember-me cookie and picks a redirect URL, using
 * getRedirectTo for academy flows. The finally block prints the Response on every path, including
 * early returns.
 */
package com.renvalor.yccloud.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvalor.academy.dao.AcademyPaymentDAO;
import com.renvalor.academy.entity.AcademyPaymentData;
import com.renvalor.academy.entity.VerificationLandingPage;
import com.renvalor.common.servlet.SigninServletExternal;
import com.renvalor.dao.UserDAO;
import com.renvalor.dao.UserDAOFactory;
import com.renvalor.entity.Response;
import com.renvalor.entity.User;
import com.renvalor.util.App;
import com.renvalor.util.CodecUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.SignupInitManager;
import com.renvalor.util.SignupUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.util.TextBuilder;
import com.renvalor.ycrash.api.SyncDBWithFSThread;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class YCCloudSignInServletInternal extends HttpServlet {

    private static final Logger s_logger        = LogManager.getLogger(YCCloudSignInServletInternal.class);
    public final static String  SIGN_IN_URL     = "./yc-signin";

    /**
     * Any exception that escapes doProcess, such as one from getWriter before its try block, is
     * only logged, so no JSON body is written in that case.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response){
        try{
            doProcess(request, response);
        } catch(Exception e){
            s_logger.error("Failed to signin in yCrash Cloud - " + ExceptionUtil.getDetails(e));
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response){
        try{
            doProcess(request, response);
        } catch(Exception e){
            s_logger.error("Failed to signin in yCrash Cloud - " + ExceptionUtil.getDetails(e));
        }
    }

    public void doProcess(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Response res = new Response();
        response.setContentType("application/json; charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss:SSS").create();
        try {
            String email = request.getParameter("emailId");
            String password = request.getParameter("password");
            // Only the exact lowercase string "true" turns on remember-me; a missing parameter
            // gives false.
            boolean rememberMe = "true".equals(request.getParameter("rememberMe"));
            App app = App.getApp(request);
            String isAcademyParam= request.getParameter("isAcademy");
            // Boolean.valueOf accepts "true" in any letter case; any other value, such as "yes",
            // gives false, as does a parameter that fails isValid.
            boolean isAcademy= StringUtil.isValid(isAcademyParam)? Boolean.valueOf(isAcademyParam):Boolean.FALSE;
            String isAcademyCheckoutParam = request.getParameter("isAcademyCheckout");
            boolean isAcademyCheckout= StringUtil.isValid(isAcademyCheckoutParam)? Boolean.valueOf(isAcademyCheckoutParam):Boolean.FALSE;
            // res is passed to the validator, and on a false result the early return still runs
            // finally, so any message the validator put on res is what the client receives.
            boolean isInputValid= SignupUtil.isSignInInputValid(email,password, app,res);
            if(!isInputValid){
                return;
            }
            UserDAO userDao = UserDAOFactory.getUserDAO();
            User userData = userDao.selectByEmail(email);
            if (userData == null) {
                res.setMessage("Sorry! Your account doesn't exist");
                res.setStatus(Boolean.FALSE);
                return;
            }
            String dbPassword = userData.getPassword();
            // A stored password that fails isValid cannot be compared, so it is reported as
            // incorrect instead of as a missing account.
            if(!StringUtil.isValid(dbPassword)){
                res.setMessage("Sorry! Your password is incorrect");
                res.setStatus(Boolean.FALSE);
                return;
            }
            // isHashed selects checkPasswordHash. Otherwise the stored value is treated as an MD5
            // hex digest, base64-decoded first when it looks like base64, and compared with the
            // MD5 of the typed password.
            boolean isHashed = CodecUtil.isPasswordHash(dbPassword);
            boolean isBase64 = CodecUtil.isBase64(dbPassword);
            String decodePassword = dbPassword;
            if(isBase64){
                decodePassword = CodecUtil.base64Decode(dbPassword);
            }
            String inputPasswordMD5 = CodecUtil.md5Hex(password);
            // Example: a stored value that is the base64 form of a 32-character hex digest decodes
            // to that digest, and it matches when md5Hex of the typed password is the same string.
            if (isHashed ? CodecUtil.checkPasswordHash(password, dbPassword) : inputPasswordMD5.equals(decodePassword)) {
                // A match on the legacy MD5 form rewrites the stored password as a new hash, so
                // the next sign-in takes the isHashed path.
                if(!isHashed){
                    userDao.updatePasswordByUserId(CodecUtil.passwordHash(password), userData.getUserId());
                }
                // Unverified users get the link resent, a TRUE status and HTML asking them to
                // verify. They still get the trial check but return before loginInit, the cookie
                // and the redirect.
                if(!userData.isVerified()){
                    // In case pending verification send again
                    YCCloudSignupServletInternal.sendVerificationLink(userData.getEmail(), userData.getName(),
                        userData.getUserId(), request,isAcademy,isAcademyCheckout);
                    Map<String, Object> inputMap = new HashMap<>();
                    inputMap.put("email", userData.getEmail());
                    res.setMessage(TextBuilder.buildText("<h1 class=\"split-message-heading ta-center\">" +
                        "                        We have sent a verification link to <span id=\"resend-link\">@{email}</span>." +
                        "                    </h1>" +
                        "                    <div class=\"form-text-line centered\">" +
                        "                    <p>" +
                        "                        Please click on that link to verify your account." +
                        "                    </p>" +
                        "                    </div>" +
                        "                    <div class=\"form-text-line centered\">" +
                        "                    <p>" +
                        "                        Didn't get an email? <a onclick=\"resend()\" class=\"hyperlink font-underline font-semibold\">Send Again</a>" +
                        "                    </p>" +
                        "                    </div>", inputMap));
                    res.setStatus(Boolean.TRUE);
                    SigninServletExternal.checkAndInsertCloudTrial(userData.getUserId(),app.toString());
                    return;
                }
                // Order here: trial record, then loginInit with the request, then a
                // SyncDBWithFSThread built from the same request; start runs it on its own thread
                // without holding up the response.
                SigninServletExternal.checkAndInsertCloudTrial(userData.getUserId(),app.toString());
                SignupInitManager.loginInit(userData, request);
                SyncDBWithFSThread syncDBWithFSThread = new SyncDBWithFSThread(request);
                syncDBWithFSThread.start();
                res.setStatus(Boolean.TRUE);
            } else {
                // Only a stored plain-text password is compared as it is, never a stored digest.
                if(isHashed || decodePassword.matches("[0-9a-f]{32}") || !password.equals(dbPassword)) {
                    res.setMessage("Sorry! Your password is incorrect");
                    res.setStatus(Boolean.FALSE);
                    return;
                }
                // Reaching this line means the stored value was plain text equal to the typed
                // password, so hashing dbPassword stores the same hash that hashing the input
                // would.
                userDao.updatePasswordByUserId(CodecUtil.passwordHash(dbPassword), userData.getUserId());
                // Unverified handling is the same as in the branch above, including the early
                // return.
                if(!userData.isVerified()){
                    // In case pending verification send again.
                    YCCloudSignupServletInternal.sendVerificationLink(userData.getEmail(), userData.getName(),
                        userData.getUserId(), request,isAcademy,isAcademyCheckout);
                    Map<String, Object> inputMap = new HashMap<>();
                    inputMap.put("email", userData.getEmail());
                    res.setMessage(TextBuilder.buildText("<h1 class=\"split-message-heading ta-center\">" +
                        "                        We have sent a verification link to <span id=\"resend-link\">@{email}</span>." +
                        "                    </h1>" +
                        "                    <div class=\"form-text-line centered\">" +
                        "                    <p>" +
                        "                        Please click on that link to verify your account." +
                        "                    </p>" +
                        "                    </div>" +
                        "                    <div class=\"form-text-line centered\">" +
                        "                    <p>" +
                        "                        Didn't get an email? <a onclick=\"resend()\" class=\"hyperlink font-underline font-semibold\">Send Again</a>" +
                        "                    </p>" +
                        "                    </div>", inputMap));
                    res.setStatus(Boolean.TRUE);
                    SigninServletExternal.checkAndInsertCloudTrial(userData.getUserId(),app.toString());
                    return;
                }
                SigninServletExternal.checkAndInsertCloudTrial(userData.getUserId(),app.toString());
                SignupInitManager.loginInit(userData, request);
                SyncDBWithFSThread syncDBWithFSThread = new SyncDBWithFSThread(request);
                syncDBWithFSThread.start();
                res.setStatus(Boolean.TRUE);
            }
            // Only verified sign-ins from either branch reach here. 2592000 seconds is 30 × 24 ×
            // 3600, and the same random UUID is saved on the user's row, which ties the cookie to
            // this account.
            if (rememberMe) {
                String cookieId = UUID.randomUUID().toString();
                SignupUtil.addCookie(response, cookieId, 2592000); // Add 30 days cookie
                userDao.updateCookieId(userData.getUserId(), cookieId);
            }
            // The calendar page is the default; academy sign-ins replace it with getRedirectTo's
            // choice.
            res.setRedirectTo(VerificationLandingPage.CALENDAR.getUrl());
            if(isAcademy|| isAcademyCheckout){
                res.setRedirectTo(getRedirectTo(userData,isAcademy,isAcademyCheckout));
            }
            return;
        } catch(IllegalStateException | IllegalArgumentException ise){
            s_logger.error(ise.getMessage() + ExceptionUtil.getDetails(ise));
            res.setMessage(ise.getMessage());
            res.setStatus(Boolean.FALSE);
        } catch(Exception e){
            s_logger.error("Failed to authenticate user " + ExceptionUtil.getDetails(e));
            res.setMessage(SignupUtil.GENERIC_ERROR);
            res.setStatus(Boolean.FALSE);
        } finally {
            out.print(gson.toJson(res));
            out.flush();
        }
    }
    /**
     * Returns the course page when the user's first payment record is active, otherwise the
     * checkout page when isAcademyCheckout is set, otherwise the academy landing page. Any
     * exception inside the try falls back to the landing page. For example, an empty payment list
     * with isAcademyCheckout false gives ACADEMY_LP.
     */
    public static String getRedirectTo(User user,boolean isAcademy, boolean isAcademyCheckout){
        try{
            List<AcademyPaymentData> data= new AcademyPaymentDAO().selectByUserId(user.getUserId());
            if(data.size()>0&&data.get(0).isActive()){
                return "./ac-course-java-performance.jsp";
            }else if(isAcademyCheckout){
                return VerificationLandingPage.ACADEMY_LPC.getUrl();
            }
        }catch(Exception e){
            s_logger.error("Failed to get redirectTo after sign in for Academy - " + ExceptionUtil.getDetails(e));
        }
        return VerificationLandingPage.ACADEMY_LP.getUrl();
    }
}
